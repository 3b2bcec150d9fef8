package outgoing

import com.yandex.messaging.internal.entities.MessageData

/** Makes the message that goes out once its files are uploaded: the same message with the uploaded data. */
class OutgoingMessageFactory {
    fun create(message: OutgoingMessage, data: MessageData, analyticsParams: Map<String, Any?>, isImportant: Boolean) = OutgoingMessage(
        message.payloadId, data, message.forwardRefs, message.customPayload, isImportant, null, message.voiceFileUri,
        message.mentionedUserIds, message.origin, analyticsParams,
    )
}
