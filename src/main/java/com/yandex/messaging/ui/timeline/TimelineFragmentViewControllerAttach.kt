/*
 * Suspend callback that stores on the controller whether an organization update is available, then
 * rebuilds its toolbar menu.
 */
package com.yandex.messaging.ui.timeline

internal class TimelineFragmentViewControllerAttach(
    private val controller: TimelineFragmentViewController,
) : suspend (Boolean) -> Unit {
    override suspend fun invoke(value: Boolean) {
        controller.isOrganizationUpdateAvailable = value
        controller.updateToolbarMenu()
    }

}
