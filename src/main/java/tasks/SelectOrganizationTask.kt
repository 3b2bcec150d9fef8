package tasks

import com.yandex.messaging.internal.actions.Actions

/** Posted on the logic thread: the user switches to the organization [organizationId] (0: their personal chats). */
class SelectOrganizationTask(private val actions: Actions, private val organizationId: Long) : Runnable {
    override fun run() = actions.analytics.reportEvent("organization_changed", "organization_id", organizationId)
}
