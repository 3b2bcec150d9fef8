/*
 * Deletes one server message by queuing a delete call on the chat's call queue and suspending
 * until it is resumed through the ResultCallback that holds the continuation. Cancelling the
 * waiting coroutine closes the submitted call, if there is one.
 */
package com.yandex.messaging.chat

import com.yandex.messaging.ChatRequest
import com.yandex.messaging.domain.SuspendUseCase
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.authorized.chat.ChatScopeBridge
import com.yandex.messaging.internal.entities.message.PlainMessage
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import coroutines.DispatcherProvider
import cancelables.toDisposable
import com.yandex.messaging.internal.authorized.Cancellable
import com.yandex.messaging.internal.authorized.DeleteMessageCall
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume

class DeleteMessageUseCase(
    private val chatScopeBridge: ChatScopeBridge,
    private val chatRequest: ChatRequest,
    dispatchers: DispatcherProvider
) : SuspendUseCase<ServerMessageRef, Boolean>(dispatchers.messageDispatcher) {

    override suspend fun run(param: ServerMessageRef): Boolean {
        // chatScope is the scope's editMessageCallFactory, which supplies the resolver, chat info
        // and call queue used below.
        val chatScope = chatScopeBridge.getChatScope(chatRequest).editMessageCallFactory
        return withContext(coroutineContext) {
            suspendCancellableCoroutine { continuation ->
                val localMessageRef = chatScope.messageRefResolver.resolve(param)
                val callback = ResultCallback(continuation)
                // When the resolved local reference passes SkipDeleteCheck, nothing is submitted
                // and the result is true at once; otherwise a PlainMessage with the chat id,
                // server timestamp and extracted payload id is queued.
                val cancelable = if (localMessageRef.check(Cancellable.SkipDeleteCheck())) null else {
                    val message = PlainMessage().apply {
                        chatId = chatScope.chat.info.chatId
                        timestamp = param.timestamp
                        payloadId = localMessageRef.extract(Cancellable.PayloadIdExtractor())
                    }
                    chatScope.callQueue.submit(DeleteMessageCall(message, callback))
                }
                if (cancelable == null) continuation.resume(true)
                // Turning the cancelable into a disposable lets cancellation close it; when
                // nothing was submitted, the handler is null and closing does nothing.
                val handler = cancelable?.toDisposable()
                continuation.invokeOnCancellation {
                    // The pending call is closed in a separate coroutine of this scope.
                    launch(NonCancellable) {
                        handler?.close()
                    }
                }
            }
        }
    }

}
