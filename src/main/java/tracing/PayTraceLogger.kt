package tracing

import com.yandex.plus.core.paytrace.PaymentTrace

/** Writes out a payment's trace: as information when it ended well, as an error when it failed. */
interface PayTraceLogger {
    fun info(trace: PaymentTrace)
    fun error(trace: PaymentTrace)
}
