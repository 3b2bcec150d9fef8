package com.yandex.messaging.ui.sharing

import com.yandex.messaging.SendAction
import com.yandex.messaging.metrica.MetricaEvent

/** What is forwarded: texts (links) or a file of a chat, and where the forward started. */
class SharingData(
    val metricsReason: MetricaEvent,
    val sendAction: SendAction,
    val texts: List<String>? = null,
    val chatId: String? = null,
    val origChatId: String? = null,
    val file: SharingFileData? = null,
) {
    class SharingFileData(val fileId: String, val fileName: String, val fileSize: Long, val origChatId: String)
}
