package com.yandex.plus.pay.ui.core.internal.tarifficator

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.internal.tarifficator.data.common.TarifficatorPurchase
import java.util.UUID

/** What one SILENT payment flow pays and was started with; [paymentTrace] records its steps. */
internal data class FlowContext(
    val purchase: TarifficatorPurchase,
    val uuid: UUID,
    val analyticsParams: PlusPayPaymentAnalyticsParams,
    val configuration: PlusPayUIPaymentConfiguration,
    val paymentTrace: PaymentTrace,
) {
    /** The flow's trace, handed to the backend calls it makes. */
    val debugInfo: PaymentTrace get() = paymentTrace
}

/** The SILENT flow's context, which its screens read and whose purchase they update. */
internal class FlowContextRepository(initial: FlowContext) {
    @Volatile
    var context: FlowContext = initial
        private set

    fun updatePurchase(purchase: TarifficatorPurchase) {
        context = context.copy(purchase = purchase)
    }
}
