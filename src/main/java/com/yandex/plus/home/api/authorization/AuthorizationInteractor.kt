/*
 * Turns the callback-based authorization and logout requests into suspend calls that return their
 * results. Each method logs, switches to mainDispatcher, then suspends until the continuation it
 * wrapped and handed to the callback is resumed.
 */
package com.yandex.plus.home.api.authorization

import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import auth.AuthorizationCallback
import auth.AuthorizationCallbackWrapper
import auth.AuthorizationResult
import auth.LogoutCallbackWrapper

class AuthorizationInteractor(
    private val authorizationCallback: AuthorizationCallback,
    private val mainDispatcher: CoroutineDispatcher
) {

    suspend fun requestAuthorization(): AuthorizationResult {
        PlusSdkLogger.log(PlusLogTag.SDK, "requestAuthorization()")
        // The callback is always invoked on mainDispatcher, whatever dispatcher the caller uses.
        return withContext(mainDispatcher) {
            // Cancelling the caller cancels this wait; the returned result is whatever the
            // continuation is resumed with.
            suspendCancellableCoroutine { cont ->
                authorizationCallback.requestAuthorization(
                    AuthorizationCallbackWrapper(
                        continuation = cont
                    )
                )
            }
        }
    }

    suspend fun requestLogout(): LogoutResult {
        PlusSdkLogger.log(PlusLogTag.SDK, "requestLogout()")
        return withContext(mainDispatcher) {
            suspendCancellableCoroutine { cont ->
                authorizationCallback.requestLogout(
                    LogoutCallbackWrapper(
                        continuation = cont
                    )
                )
            }
        }
    }
}
