/*
 * Turns a callback-based socket call for a PostMessage into a suspending call that runs on the
 * given dispatcher.
 */
package com.yandex.messaging.internal.suspend.extensions

import com.yandex.messaging.internal.entities.PostMessageResponse
import com.yandex.messaging.internal.entities.transport.PostMessage
import com.yandex.messaging.internal.net.socket.SocketConnection
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import requests.RequestCallback
import requests.RequestFieldsCalculator

/** Posts the message over the socket and waits for the server's answer. */
suspend fun PostMessage.execute(
    socketConnection: SocketConnection,
    dispatcher: CoroutineDispatcher
): PostMessageResponse = withContext(dispatcher) {
    suspendCancellableCoroutine { continuation ->
        val cancelable = socketConnection.makeCall(object : RequestCallback<PostMessage, PostMessageResponse>(0) {
            // Sends this PostMessage as it was built, whatever fields are asked for.
            override fun applyCommonFields(requiredFieldFlags: Int): PostMessage = this@execute

            override fun onResponse(response: PostMessageResponse) {
                // Skips resuming once the coroutine is cancelled or has already completed.
                if (continuation.isActive) continuation.resume(response)
            }
        }, RequestFieldsCalculator())
        // Cancelling the waiting coroutine also cancels the socket call; only a response resumes
        // the coroutine.
        continuation.invokeOnCancellation { cancelable.cancel() }
    }
}
