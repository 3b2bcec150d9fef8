/*
 * Turns the callback-style request that updates a chat's organizations into a suspend call. The
 * request is built with the caller's continuation and passed to the executor; the continuation is
 * handed only to that request, so the caller stays suspended until the request resumes it. If the
 * caller is cancelled first, the pending request is closed.
 */
package com.yandex.messaging.network

import chatapi.ChatApiCalls
import chatapi.UpdateChatOrganizationsRequest
import com.yandex.messaging.domain.chat.UpdateChatOrganizationsParams
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.o_2
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import util.RequestUtils

internal suspend fun ChatApiCalls.updateChatOrganizations(params: UpdateChatOrganizationsParams): Unit =
    withContext(EmptyCoroutineContext) {
        // RequestUtils.toDisposable may return null here, which is why close is called with a safe
        // call on cancellation.
        suspendCancellableCoroutine { continuation ->
            val request = RequestUtils.toDisposable(
                this@updateChatOrganizations.requestExecutor.execute(
                    UpdateChatOrganizationsRequest(this@updateChatOrganizations, params, continuation)
                )
            )
            // On cancellation the pending request is closed in a new coroutine of this scope.
            continuation.invokeOnCancellation {
                // ATOMIC start keeps this coroutine from being cancelled before it begins, so
                // close still runs while the surrounding scope is being cancelled.
                launch(o_2.b, start = CoroutineStart.ATOMIC) {
                    request?.close()
                }
            }
        }
    }
