package com.yandex.messaging.internal.view.messagemenu

import com.yandex.messaging.Analytics

/** Reports which item of the message menu the user chose. */
internal class MessageMenuReporter(val analytics: Analytics) {
    enum class Item {
        DOWNLOAD, HIDE, COPY, SHARE, SELECT, REVOTE, REPORT, BLOCK, DELETE, THREAD_REPLY, PIN, COPY_LINK, REPLY,
        RETRY, FORWARD, THREAD_SHOW, EDIT, STARRED_SET, STARRED_UNSET, CANCEL,
    }

    fun report(item: Item) = analytics.reportEvent("message_menu_item", "item", item.name.lowercase())
}
