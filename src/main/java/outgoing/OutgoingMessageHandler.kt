package outgoing

import com.yandex.messaging.Cancelable

/** Sends a chat's outgoing messages to the server. */
interface OutgoingMessageHandler {
    fun sendMessage(message: OutgoingMessage, callback: OutgoingMessageCallback): Cancelable
}
