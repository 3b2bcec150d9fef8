/*
 * When invoked as a no-argument callback, reports to analytics a share of the one held timeline
 * item in the outer menu's chat.
 */
package com.yandex.messaging.ui.chatinfo.mediabrowser

import timeline.TimelineDisplayItem

internal class MediaBrowserDialogMenuShareAction(
    private val outer: MediaBrowserDialogMenu,
    private val timelineDisplayItemRef: TimelineDisplayItem
) : () -> Unit {
    override fun invoke() {
        outer.analyticsReporter.reportShare(outer.chatId, listOf(timelineDisplayItemRef))
    }
}
