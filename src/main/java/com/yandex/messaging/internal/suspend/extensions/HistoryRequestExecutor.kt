/*
 * Bridges socket history requests into suspend functions that return the server response. Each
 * call switches to the given dispatcher, issues the request through makeCall and suspends until
 * its callback resumes the continuation. If the caller is cancelled, the pending socket call is
 * cancelled in a separate coroutine on the same dispatcher.
 */
package com.yandex.messaging.internal.suspend.extensions

import com.yandex.messaging.internal.entities.transport.CommonRequestFields
import com.yandex.messaging.internal.entities.transport.HistoryRequest
import com.yandex.messaging.internal.entities.transport.HistoryResponse
import com.yandex.messaging.internal.entities.transport.ReducedHistoryResponse
import com.yandex.messaging.internal.net.socket.SocketConnection

import history.ReducedHistoryCallback

import requests.RequestCallback
import requests.RequestFieldsCalculator

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

suspend fun HistoryRequest.execute(
    socketConnection: SocketConnection,
    dispatcher: CoroutineDispatcher
): HistoryResponse = withContext(dispatcher) {
    suspendCancellableCoroutine { continuation ->
        val cancelable = socketConnection.makeCall(object : RequestCallback<HistoryRequest, HistoryResponse>(0) {
            override fun onResponse(response: HistoryResponse) {
                // After cancellation or an earlier resume the continuation is no longer active, so
                // a late response is dropped instead of resuming twice.
                if (continuation.isActive) {
                    continuation.resume(response)
                }
            }
            override fun applyCommonFields(requiredFieldFlags: Int): HistoryRequest {
                // This mutates the request itself: a positive flag value sets commonFields as
                // required, and the same instance is returned.
                this@execute.commonFields = CommonRequestFields(requiredFieldFlags > 0)
                return this@execute
            }
        }, RequestFieldsCalculator())

        continuation.invokeOnCancellation {
            // invokeOnCancellation handlers may run on any thread, so the cancel call is sent back
            // to the dispatcher, and NonCancellable lets it run even though the waiting coroutine
            // is already cancelled.
            GlobalScope.launch(dispatcher + NonCancellable) {
                cancelable.cancel()
            }
        }
    }
}
/**
 * Follows the same steps as execute, but ReducedHistoryCallback receives the continuation and
 * resumes it itself.
 */
suspend fun HistoryRequest.executeReduced(
    socketConnection: SocketConnection,
    dispatcher: CoroutineDispatcher
): ReducedHistoryResponse = withContext(dispatcher) {
    suspendCancellableCoroutine { continuation ->
        val cancelable = socketConnection.makeCall(
            ReducedHistoryCallback(this@executeReduced, continuation),
            RequestFieldsCalculator()
        )

        continuation.invokeOnCancellation {
            GlobalScope.launch(dispatcher + NonCancellable) {
                cancelable.cancel()
            }
        }
    }
}
