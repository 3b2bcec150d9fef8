package com.yandex.messaging.internal.authorized.chat

import chats.PersistentChat
import com.yandex.messaging.Cancelable
import com.yandex.messaging.internal.net.socket.SocketConnection
import coroutines.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import sending.SendPlainMessageCall

/** Posts a chat's new messages over the user's socket, on the logic thread. */
class NewMessageCallFactory(val chatHolder: ChatHolder, val socketConnection: SocketConnection, val dispatchers: DispatcherProvider) {
    val callExecutor = CallExecutor()

    /** The chat the messages go to. */
    class ChatHolder(val chat: PersistentChat)

    inner class CallExecutor {
        private val scope = CoroutineScope(dispatchers.handlerDispatcher)

        /** Starts the call; cancelling drops its answer. */
        fun execute(call: SendPlainMessageCall): Cancelable {
            val job = scope.launch { call.run() }
            return Cancelable { job.cancel() }
        }
    }
}
