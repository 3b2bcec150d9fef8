/*
 * Sends a JSON bot request through a chat's bot request component and suspends until the send
 * reports success or failure, returning that as an ApiResponse. run, executed on the io
 * dispatcher, looks up the chat component, parses the payload with its gson and hands a
 * BotRequestTask to its sender. Cancelling the coroutine closes the handle the sender returned.
 */
package com.yandex.messaging.domain.botrequest

import com.yandex.messaging.Cancelable
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.domain.SuspendUseCase
import com.yandex.messaging.internal.authorized.chat.ChatScopeBridge
import com.yandex.messaging.internal.net.ApiResponse
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import botrequest.BotRequestTask
import coroutines.DispatcherProvider
import disposables.toDisposable
import org.json.JSONObject

internal class SendBotRequestUseCase(
    dispatchers: DispatcherProvider,
    private val chatScopeBridge: ChatScopeBridge
) : SuspendUseCase<SendBotRequestUseCase.Params, ApiResponse<Unit, Unit>>(dispatchers.io) {

    override suspend fun run(params: Params): ApiResponse<Unit, Unit> {
        val chatComponent = chatScopeBridge.getChatFlowSource(params.chatRequest)
        return withContext(coroutineContext) {
            suspendCancellableCoroutine { cont ->
                val botRequestComponent = chatComponent.botRequestComponent()
                val botRequest = params.payload

                val onSuccessListener = Runnable {
                    // The isActive check makes only the first callback resume the continuation and
                    // ignores any callback after cancellation, so it is never resumed twice.
                    if (cont.isActive) {
                        cont.resume(ApiResponse.Success(Unit))
                    }
                }
                val onErrorListener = Runnable {
                    if (cont.isActive) {
                        cont.resume(ApiResponse.Failure(Unit))
                    }
                }

                val request = try {
                    botRequestComponent.gson.fromJson(botRequest.toString())!!
                } catch (e: Exception) {
                    botRequestComponent.logger.reportError("bot request invalid json", e)
                    // A payload that fails to parse is logged but reported as Success, so the
                    // caller sees no error, and no task is sent.
                    onSuccessListener.run()
                    null
                }

                // request is null after a parse failure, so nothing is sent and cancelable stays
                // null.
                val cancelable: Cancelable? = request?.let {
                    botRequestComponent.sender.send(
                        BotRequestTask(
                            botRequestComponent,
                            it,
                            onErrorListener,
                            onSuccessListener
                        )
                    )
                }

                val disposable = cancelable?.toDisposable()

                // Releases the pending request once the coroutine is cancelled.
                cont.invokeOnCancellation {
                    // disposable is null when nothing was sent, so cancellation then has nothing
                    // to release.
                    disposable?.close()
                }
            }
        }
    }

    /**
     * payload is turned into a string before gson parses it into the request type.
     */
    data class Params(
        val chatRequest: ChatRequest,
        val payload: JSONObject
    )
}
