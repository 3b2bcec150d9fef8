/*
 * Wraps the plain message as a PostMessage's client message, executes it over the factory's socket
 * connection on the IO dispatcher, and reports the status to the callback.
 */
package sending

import com.yandex.messaging.internal.authorized.chat.NewMessageCallFactory
import com.yandex.messaging.internal.entities.ShortMessageInfo
import com.yandex.messaging.internal.entities.message.ClientMessage
import com.yandex.messaging.internal.entities.message.PlainMessage
import com.yandex.messaging.internal.entities.transport.PostMessage
import com.yandex.messaging.internal.suspend.extensions.execute

/** Posts a message to its chat over the socket and tells [callback] how the server answered. */
class SendPlainMessageCall(
    private val factory: NewMessageCallFactory,
    private val plainMessage: PlainMessage,
    val payloadId: String,
    private val callback: Executor2,
) {
    /**
     * Suspends until the answer comes; once execute returns, exactly one callback method runs.
     */
    suspend fun run() {
        val post = PostMessage().apply { clientMessage = ClientMessage(plainMessage) }
        val response = post.execute(factory.socketConnection, factory.dispatchers.io)
        // A nonzero status goes on as the failure code unchanged; zero means accepted, and only
        // the response's timestamp is copied into the ShortMessageInfo.
        if (response.status != 0) {
            callback.onFailure(response.status)
        } else {
            callback.onResponse(ShortMessageInfo().apply { timestamp = response.timestamp })
        }
    }
}
