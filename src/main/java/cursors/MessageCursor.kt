package cursors

import com.yandex.messaging.internal.LocalMessageRef
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.entities.MessageData
import com.yandex.messaging.internal.entities.TextMessageData
import com.yandex.messaging.internal.entities.message.ServerMessage
import messages.MessageHandler
import messages.PlaceholderInfo

/**
 * The server's [messages], read row by row; [me] is the signed-in user. The server keeps only
 * posted text messages, none of them forwarded.
 */
class MessageCursor(private val messages: List<ServerMessage>, private val me: String) {
    private var position = -1

    private val current get() = messages[position]

    val count: Int get() = messages.size

    fun moveToPosition(position: Int): Boolean {
        this.position = position
        return position in messages.indices
    }

    fun localRef() = LocalMessageRef(current.serverMessageInfo.timestamp, current.clientMessage.plain?.payloadId)

    fun chatId(): String = current.clientMessage.plain?.chatId.orEmpty()

    fun isOwn() = current.serverMessageInfo.from?.userId == me

    fun isLocal() = false

    fun isForwarded() = false

    fun serverRef() = ServerMessageRef(chatId(), current.serverMessageInfo.timestamp)

    fun originalTimestamp(): Long? = null

    fun originalChatId(): String = chatId()

    fun messageData(): MessageData = TextMessageData(current.clientMessage.plain?.text?.text)

    /** What [handler] reads of the current message for its notification. */
    fun readMessage(handler: MessageHandler): PlaceholderInfo =
        handler.handle(current.serverMessageInfo.from?.userId, messageData(), current.serverMessageInfo.timestamp)
}
