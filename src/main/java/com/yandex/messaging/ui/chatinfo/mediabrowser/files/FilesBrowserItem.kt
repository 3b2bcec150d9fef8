package com.yandex.messaging.ui.chatinfo.mediabrowser.files

import com.yandex.messaging.internal.ChatInfo
import mediabrowser.MediaBrowserDataItem

/** A file sent to the chat: its id on the server, name and size, and who sent it. */
data class FilesBrowserItem(
    override val messageTimestamp: Long,
    val file: File,
    val author: String?,
    val chatInfo: ChatInfo,
) : MediaBrowserDataItem {
    data class File(val fileId: String?, val fileName: String?, val size: Long?)
}
