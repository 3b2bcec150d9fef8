package com.yandex.plus.pay.ui.core.internal.tarifficator

import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentResultInternal
import com.yandex.plus.pay.ui.core.internal.navigation.ActivityNavigator
import com.yandex.plus.pay.ui.core.internal.navigation.PaymentResultRouter

/** What the SILENT flow hands back when its screen finishes: the payment's result once the flow has one, else a cancel. */
internal class FinishResultBuilder {
    @Volatile
    var result: TarifficatorPaymentResultInternal? = null

    fun build(): TarifficatorPaymentResultInternal = result ?: TarifficatorPaymentResultInternal.CancelWithoutData
}

/** The SILENT flow screen's commands. */
internal class PaymentFlowCommandFacade(private val router: PaymentResultRouter) {
    fun close() = router.execute(ActivityNavigator::finish)
}
