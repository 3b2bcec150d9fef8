package com.yandex.plus.pay.ui.core.internal.tarifficator

import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentResultInternal
import com.yandex.plus.pay.ui.core.internal.navigation.ActivityNavigator
import com.yandex.plus.pay.ui.core.internal.navigation.PaymentResultRouter
import jx0.GetFlowResultInteractor

/** What the SILENT flow hands back when its screen finishes: its purchase's outcome. */
internal class FinishResultBuilder(private val flowResult: GetFlowResultInteractor) {
    suspend fun build(): TarifficatorPaymentResultInternal = flowResult.getFlowResult()
}

/** The SILENT flow screen's commands. */
internal class PaymentFlowCommandFacade(private val router: PaymentResultRouter) {
    fun close() = router.execute(ActivityNavigator::finish)
}
