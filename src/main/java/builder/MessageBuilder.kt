package builder

import com.yandex.messaging.internal.entities.Message
import com.yandex.messaging.internal.entities.TextMessageData
import com.yandex.messaging.internal.entities.message.ServerMessage
import com.yandex.messaging.internal.entities.transport.HistoryMessage

/** Makes the cache's messages of the server's: a text message keeps its text and reactions. */
class MessageBuilder {

    /** A message without a plain (user-written) part is none that the cache keeps: null. */
    fun build(serverMessage: ServerMessage): Message? {
        val plain = serverMessage.clientMessage.plain ?: return null
        val info = serverMessage.serverMessageInfo
        val data = TextMessageData(plain.text?.text).apply {
            reactions = serverMessage.reactions
            reactionsVersion = serverMessage.reactions?.version
        }
        return Message(info.timestamp, info.from?.userId.orEmpty(), 0, info.timestamp, data, plain.payloadId, info.views, info.forwardCount)
    }

    fun buildAll(messages: Array<HistoryMessage>?): List<Message?>? = messages?.map { build(it.serverMessage) }
}
