/*
 * Sets hasMentions when the chat info has anchor changes and the mentions set is non-empty,
 * refreshing only on change.
 */
package com.yandex.messaging.internal.view.timeline.overlay

import com.yandex.messaging.internal.ChatInfo

internal fun ThreadCounterHelper.updateHasMentions(chatInfo: ChatInfo, currentMentions: Set<Long>) {
    val newValue = chatInfo.hasAnchorChanges && currentMentions.isNotEmpty()
    if (hasMentions == newValue) {
        return
    }
    hasMentions = newValue
    refresh()
}
