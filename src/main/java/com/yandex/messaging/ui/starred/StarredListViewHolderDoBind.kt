package com.yandex.messaging.ui.starred

import androidx.activity.result.d_2
import com.yandex.messaging.AvatarUrls
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.ui.timeline.TimelineParams
import starredlist.StarredListItem

internal suspend fun StarredListViewHolder.doBindData(data: StarredListItem) {
    val serverRef = data.serverRef
    // Items without a server reference are not clickable, so there is no navigation and no
    // analytics. These are local messages and forwarded ones lacking an original timestamp.
    if (serverRef != null) {
        val bindings = clickHandler
        // 262124 and 6 are bit masks of the arguments left at their defaults
        d_2.m(
            bindings.router,
            TimelineParams(
                MetricaEvent.ImportantScreen,
                AvatarUrls.forChat(bindings.args.chatId),
                null,
                null,
                serverRef,
                null,
                false,
                false,
                null,
                false,
                null,
                false,
                null,
                null,
                false,
                262124
            ),
            false,
            null,
            6,
            null
        )
        val analytics = bindings.reporter
        // Reported after navigation is requested, and only for items that have a server reference.
        analytics.metrica.reportEvent("important screen tap", analytics.params.common.build())
    }
}
