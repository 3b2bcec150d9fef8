package controller

import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.home.common.utils.flow.ColdFlow
import com.yandex.plus.home.common.utils.flow.asFlow
import com.yandex.plus.pay.internal.log.PayCoreLogTag
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import com.yandex.plus.pay.internal.feature.inapp.google.PaymentEvent

/** A payment that [start] runs and [release] ends; the events it sends since its last start are observed in order. */
internal abstract class BasePaymentController(private val logger: Logger) {

    /** The events of the current run; made by start, closed by release. */
    protected var coldFlow: ColdFlow<PaymentEvent>? = null

    abstract fun start()

    abstract fun release()

    fun observeStates(): Flow<PaymentEvent> = coldFlow?.asFlow() ?: emptyFlow()

    protected fun sendPaymentEvent(event: PaymentEvent) {
        logger.debug(PayCoreLogTag.IN_APP_PAYMENT, "Payment event $event")
        coldFlow?.tryEmit(event)
    }
}
