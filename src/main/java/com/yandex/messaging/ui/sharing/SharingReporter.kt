/*
 * Keeps the sharing data from the arguments, lazily loads cached chat info for it, and names three
 * reasons for reports.
 */
package com.yandex.messaging.ui.sharing

import args.SharingArguments
import com.yandex.messaging.Analytics
import com.yandex.messaging.internal.storage.MessengerCacheStorage

class SharingReporter(
    arguments: SharingArguments,
    val analytics: Analytics,
    private val cacheStorage: MessengerCacheStorage
) {

    val sharingData = arguments.sharingData

    /**
     * The cache is read on first access only; the value is null when the sharing data has no chat
     * id.
     */
    val chatInfo = lazy { sharingData.chatId?.let { cacheStorage.getChatInfo(it) } }

    enum class Reason(val reportName: String) {
        BACK("back"),
        LIST("list"),
        SEARCH("search")
    }
}
