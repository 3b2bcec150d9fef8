/*
 * When a starred item has a server reference, opens its chat at that message and reports an
 * "important screen tap" event with the chat id; otherwise does nothing.
 */
package com.yandex.messaging.ui.starred

import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.ui.timeline.TimelineParams
import starredlist.StarredListItem

internal suspend fun StarredListViewHolder.doBindData(data: StarredListItem) {
    val serverRef = data.serverRef
    if (serverRef != null) {
        val bindings = clickHandler
        bindings.router.openChat(TimelineParams(MetricaEvent.ImportantScreen, bindings.args.chatRequest, serverRef))
        bindings.analytics.reportEvent("important screen tap", "chat_id", bindings.args.chatRequest.id())
    }
}
