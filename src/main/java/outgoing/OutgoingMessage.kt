package outgoing

import com.yandex.messaging.internal.entities.ForwardMessageRef
import com.yandex.messaging.internal.entities.MessageData
import com.yandex.messaging.internal.pending.OutgoingAttachment
import com.yandex.messaging.internal.entities.message.CustomPayload

/**
 * A message on its way to a chat: the payload id its client gives it (its message id until the
 * server places it), what it holds, what it quotes, its attachments or recorded voice file, whom it
 * mentions, where in the app it was written and the parameters its sent-report carries.
 */
class OutgoingMessage(
    val payloadId: String,
    val data: MessageData,
    val forwardRefs: Array<ForwardMessageRef>? = null,
    val customPayload: CustomPayload? = null,
    val isImportant: Boolean = false,
    val attachments: List<OutgoingAttachment>? = null,
    val voiceFileUri: String? = null,
    val mentionedUserIds: Array<String>? = null,
    val origin: Origin = Origin.CHAT,
    val analyticsParams: Map<String, Any?> = emptyMap(),
) {
    val messageId: String get() = payloadId

    val mentions: Array<String>? get() = mentionedUserIds

    /** Where the message was written: the pending queue keeps it as its chat source. */
    enum class Origin(private val source: String) {
        CHAT("chat");

        fun serialize() = source
    }
}
