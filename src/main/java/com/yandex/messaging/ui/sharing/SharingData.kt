package com.yandex.messaging.ui.sharing

import android.os.Parcelable
import com.yandex.messaging.SendAction
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.entities.FileMessageData
import com.yandex.messaging.internal.entities.TextMessageData
import com.yandex.messaging.internal.pending.OutgoingAttachment
import com.yandex.messaging.internal.storage.pending.PendingMessageEntity
import com.yandex.messaging.metrica.MetricaEvent
import java.util.UUID
import kotlinx.parcelize.Parcelize

/** What is forwarded: texts (links), a file or messages of a chat, and where the forward started. */
@Parcelize
class SharingData(
    val metricsReason: MetricaEvent,
    val sendAction: SendAction,
    val texts: List<String>? = null,
    val chatId: String? = null,
    val origChatId: String? = null,
    val file: SharingFileData? = null,
    val messageRefs: List<ServerMessageRef> = emptyList(),
) : Parcelable {
    @Parcelize
    class SharingFileData(val fileId: String, val fileName: String, val fileSize: Long, val origChatId: String) : Parcelable

    /** What the sharing screen's events tell of the data. */
    val analytics: Analytics get() = Analytics(metricsReason, sendAction)

    class Analytics(private val source: MetricaEvent, private val action: SendAction) {
        fun params(): Map<String, Any> = mapOf("source" to source.toString(), "action" to action.name.lowercase())
    }

    /** The messages that send the shared texts, then the file, to the chat [chatId], as they wait to be sent. */
    fun pendingMessages(chatId: String): List<PendingMessageEntity> {
        fun pending(data: com.yandex.messaging.internal.entities.MessageData, text: String?, existing: OutgoingAttachment.ExistingAttachment?) =
            PendingMessageEntity(
                0, chatId, UUID.randomUUID().toString(), 0, System.currentTimeMillis().toDouble(), data, text, null,
                existing?.let { arrayOf(it) }, null, null, null, false, SHARING_SOURCE, null, false,
            )
        return texts.orEmpty().map { pending(TextMessageData(it), it, null) } + listOfNotNull(
            file?.let { pending(FileMessageData(it.fileName), null, OutgoingAttachment.ExistingAttachment(it.fileId, it.origChatId, fileName = it.fileName, fileSize = it.fileSize)) }
        )
    }

    private companion object {
        const val SHARING_SOURCE = "sharing"
    }
}
