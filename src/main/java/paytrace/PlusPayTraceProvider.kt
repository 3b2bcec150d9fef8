package paytrace

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.core.paytrace.PlusPayTraceImpl
import kotlinx.coroutines.CoroutineDispatcher

/** Makes the trace that a payment writes its operations to. */
internal interface PlusPayTraceProvider {
    fun create(dispatcher: CoroutineDispatcher): PaymentTrace

    object Default : PlusPayTraceProvider {
        override fun create(dispatcher: CoroutineDispatcher): PaymentTrace = PlusPayTraceImpl(dispatcher)
    }
}
