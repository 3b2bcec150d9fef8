/*
 * Starts an organization update for the chosen id on the controller's scope. Any update job still
 * stored is cancelled first, so an earlier choice is stopped before the new one starts.
 */
package com.yandex.messaging.ui.timeline

import kotlinx.coroutines.launch

internal class UpdateOrganizationLauncher(
    private val controller: TimelineFragmentViewController,
) : (Long) -> Unit {
    override fun invoke(orgId: Long) {
        controller.organizationUpdateJob?.cancel()
        controller.organizationUpdateJob = controller.scope.launch {
            UpdateOrganizationHandler(controller, orgId).run()
        }
    }
}
