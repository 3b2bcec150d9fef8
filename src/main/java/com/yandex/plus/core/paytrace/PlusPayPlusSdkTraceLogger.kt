/*
 * Writes a payment trace to the SDK logger under the TRACE tag, as an error or an info message,
 * after turning all its items into text with the log printer.
 */
package com.yandex.plus.core.paytrace

import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import kotlinx.coroutines.CoroutineDispatcher
import com.yandex.plus.core.paytrace.PaymentTrace

internal class PlusPayPlusSdkTraceLogger(
    enabledProvider: () -> Boolean,
    defaultDispatcher: CoroutineDispatcher,
) : BasePlusPayTraceLogger(enabledProvider, defaultDispatcher) {

    /**
     * The printer is created only when the first trace is emitted.
     */
    private val printer: Lazy<PlusPayLogTracePrinter> = lazy { PlusPayLogTracePrinter() }

    override suspend fun emitError(trace: PaymentTrace) {
        val message = printer.value.formatItems(trace.getItems())
        PlusSdkLogger.error(PlusLogTag.TRACE, message, null)
    }

    override suspend fun emitInfo(trace: PaymentTrace) {
        PlusSdkLogger.info(PlusLogTag.TRACE, printer.value.formatItems(trace.getItems()))
    }
}
