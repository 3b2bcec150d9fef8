package sending

import com.yandex.messaging.Cancelable
import com.yandex.messaging.internal.authorized.chat.ChatOutgoingMessageHandler
import com.yandex.messaging.internal.entities.ChatData
import com.yandex.messaging.internal.entities.UserData
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.internal.net.Error
import outgoing.OutgoingMessage
import outgoing.OutgoingMessageCallback

/**
 * Sends a message of a private chat: the server first makes (or finds) the chat of this user with
 * [addresseeId], then the message is uploaded and sent; when the chat cannot be had, the caller
 * hears of an error.
 */
class AuthorizedComponent(
    private val handler: ChatOutgoingMessageHandler,
    addresseeId: String,
    private val message: OutgoingMessage,
    private val internalId: Long,
    private val callback: OutgoingMessageCallback,
) : Cancelable {
    private var current: Cancelable = handler.apiCalls.createPrivateChat(object : AuthorizedApiCalls.ChatCallback {
        override fun onChatCreated(chat: ChatData, user: UserData?) {
            current = handler.uploadIfNecessary(message, internalId, callback)
        }

        override fun onError(error: Error) = callback.onError()
    }, addresseeId)

    override fun cancel() = current.cancel()
}
