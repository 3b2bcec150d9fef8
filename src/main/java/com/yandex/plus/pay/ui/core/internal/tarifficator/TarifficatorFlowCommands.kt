package com.yandex.plus.pay.ui.core.internal.tarifficator

import com.yandex.plus.pay.ui.core.api.ScreenToSkip
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentResultInternal
import com.yandex.plus.pay.ui.core.internal.navigation.ActivityNavigator
import com.yandex.plus.pay.ui.core.internal.navigation.PaymentResultRouter
import com.yandex.plus.pay.ui.core.internal.tarifficator.data.common.TarifficatorPurchase.PurchaseStatus
import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.error.ErrorFragment
import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.success.SuccessFragment
import com.yandex.plus.pay.ui.core.internal.tarifficator.domain.common.GetFlowResultInteractor

/** What the SILENT flow hands back when its screen finishes: its purchase's outcome. */
internal class FinishResultBuilder(private val flowResult: GetFlowResultInteractor) {
    suspend fun build(): TarifficatorPaymentResultInternal = flowResult.getFlowResult()
}

/** The SILENT flow screen's commands. */
internal class PaymentFlowCommandFacade(private val router: PaymentResultRouter) {
    fun close() = router.execute(ActivityNavigator::finish)
}

/**
 * The silent payment screen's close: a paid purchase goes on to the success screen, a failed one to the error screen,
 * unless the configuration skips it; else the flow ends.
 */
internal class SilentPaymentResultRouter(private val router: PaymentResultRouter, private val flowContext: FlowContextRepository) : Router {
    override fun close() {
        val context = flowContext.context
        val skipped = context.configuration.screensToSkip
        val screen = when (context.purchase.status) {
            is PurchaseStatus.Success -> SuccessFragment().takeIf { ScreenToSkip.SUCCESS !in skipped }
            is PurchaseStatus.Error -> ErrorFragment().takeIf { ScreenToSkip.ERROR !in skipped }
            PurchaseStatus.Idle -> null
        }
        router.execute { navigator -> if (screen != null) navigator.show(screen) else navigator.finish() }
    }
}
