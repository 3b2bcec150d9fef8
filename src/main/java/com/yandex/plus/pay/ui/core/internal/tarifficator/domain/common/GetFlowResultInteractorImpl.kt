/*
 * Builds the final payment result from the purchase held in the flow context. The purchase status
 * chooses the result kind. Every kind carries the payment type, parameters built from the offer
 * and session uuid, and the trace items. Error and Success also report whether the configuration
 * asks to skip their matching screen.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.domain.common

import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.ui.core.api.ScreenToSkip
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentResultInternal
import com.yandex.plus.pay.ui.core.internal.tarifficator.data.common.TarifficatorPurchase
import com.yandex.plus.pay.ui.core.internal.tarifficator.FlowContextRepository

internal class GetFlowResultInteractorImpl(
    private val flowContextRepository: FlowContextRepository,
) : GetFlowResultInteractor {

    override suspend fun getFlowResult(): TarifficatorPaymentResultInternal {
        val context = flowContextRepository.context
        val purchase = context.purchase
        // The type may be null. It is accepted for Idle and Error, but Success requires it.
        val type = purchase.getPaymentType()
        val params = TarifficatorPaymentParams(
            offer = purchase.offer,
            sessionId = context.uuid,
        )
        val pathMetrics = context.paymentTrace.getItems()
        // For example, an Error status with reason r becomes an Error result carrying r, with
        // screenSkipped true when screensToSkip contains ERROR. An Idle status always becomes
        // Cancel.
        return when (val status = purchase.status) {
            is TarifficatorPurchase.PurchaseStatus.Idle -> TarifficatorPaymentResultInternal.Cancel(
                paymentType = type,
                paymentParams = params,
                traceItems = pathMetrics
            )
            is TarifficatorPurchase.PurchaseStatus.Error -> TarifficatorPaymentResultInternal.Error(
                offer = purchase.offer,
                paymentType = type,
                paymentParams = params,
                traceItems = pathMetrics,
                screenSkipped = context.configuration.screensToSkip.contains(ScreenToSkip.ERROR),
                reason = status.reason
            )
            is TarifficatorPurchase.PurchaseStatus.Success -> TarifficatorPaymentResultInternal.Success(
                offer = purchase.offer,
                paymentType = requireNotNull(type) { "Unexpected payment type for success status" },
                paymentParams = params,
                traceItems = pathMetrics,
                screenSkipped = context.configuration.screensToSkip.contains(ScreenToSkip.SUCCESS),
            )
        }
    }
}
