/*
 * Dispatches payment traces to subclass emitters on a private coroutine scope, so info and error
 * return without waiting for emitInfo or emitError to finish. Info checks enabledProvider on every
 * call, while error launches whatever it returns.
 */
package com.yandex.plus.core.paytrace

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tracing.PayTraceLogger
import com.yandex.plus.core.paytrace.PaymentTrace

abstract class BasePlusPayTraceLogger(
    private val enabledProvider: () -> Boolean,
    defaultDispatcher: CoroutineDispatcher
) : PayTraceLogger {

    /**
     * SupervisorJob keeps one failed emit from cancelling later ones, and the empty handler
     * discards the exception.
     */
    private val scope = CoroutineScope(
        defaultDispatcher + SupervisorJob() + CoroutineExceptionHandler { _, _ -> }
    )

    override fun info(trace: PaymentTrace) {
        if (!enabledProvider.invoke()) return
        scope.launch {
            emitInfo(trace)
        }
    }

    abstract suspend fun emitInfo(trace: PaymentTrace)

    override fun error(trace: PaymentTrace) {
        scope.launch {
            emitError(trace)
        }
    }

    abstract suspend fun emitError(trace: PaymentTrace)
}
