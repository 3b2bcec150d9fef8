/*
 * Starts an SDK session tagged with the auth-interceptor call source and suspends the caller until
 * the returned session flow finishes. The dispatcher is obtained through get() on each invocation,
 * not at construction.
 */
package com.yandex.bank.sdk.di.modules

import com.yandex.bank.sdk.common.SdkStateDispatcher
import com.yandex.bank.sdk.common.StartSessionCallSource
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.FlowKt__ReduceKt
import l31.a_2

internal class StartAuthInterceptorSession(
    private val sdkStateDispatcher: a_2<SdkStateDispatcher>
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Null is passed for the two other start parameters.
        val sessionFlow = sdkStateDispatcher.get().startSession(null, StartSessionCallSource.AuthInterceptor, null)
        // Suspends until the flow's terminal reduce operator completes
        suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
            FlowKt__ReduceKt.c(sessionFlow, continuation)
        }
    }
}
