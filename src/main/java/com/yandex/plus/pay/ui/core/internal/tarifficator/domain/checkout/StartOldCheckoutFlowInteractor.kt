/*
 * Runs the legacy checkout through the activity result manager, using the offer, session uuid,
 * analytics, configuration and trace stored in the shared flow context. The outcome is written
 * back as the purchase status in that repository, where GetFlowResultInteractorImpl reads it later
 * to build the final result. The router is then closed.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.domain.checkout

import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentResultInternal
import com.yandex.plus.pay.ui.core.internal.tarifficator.data.common.TarifficatorPurchase
import com.yandex.plus.pay.ui.core.internal.utils.PaymentActivityResultManager
import com.yandex.plus.pay.ui.core.internal.tarifficator.FlowContextRepository
import com.yandex.plus.pay.ui.core.internal.tarifficator.Router

internal class StartOldCheckoutFlowInteractor(
    private val flowContextRepository: FlowContextRepository,
    private val activityResultManager: PaymentActivityResultManager,
    private val router: Router,
) : StartCheckoutFlowInteractor {

    override suspend fun startCheckoutFlow() {
        // The snapshot is taken before the checkout suspends, and the later status updates copy
        // this snapshot's purchase. Any purchase change stored during checkout is therefore
        // replaced.
        val context = flowContextRepository.context
        val result = activityResultManager.startCheckout(
            context.purchase.offer,
            context.uuid,
            context.analyticsParams,
            context.configuration,
            context.paymentTrace.getItems(),
            false
        )
        when (result) {
            is TarifficatorPaymentResultInternal.Success -> {
                // A successful legacy checkout is recorded as Success with a null payload.
                flowContextRepository.updatePurchase(
                    context.purchase.copy(
                        status = TarifficatorPurchase.PurchaseStatus.Success(null)
                    )
                )
            }
            is TarifficatorPaymentResultInternal.Error -> {
                flowContextRepository.updatePurchase(
                    context.purchase.copy(
                        status = TarifficatorPurchase.PurchaseStatus.Error(result.reason)
                    )
                )
            }
            is TarifficatorPaymentResultInternal.Cancel -> Unit
            is TarifficatorPaymentResultInternal.CancelWithoutData -> Unit
        }
        // Closing happens only after the status update, so the result is stored before the flow
        // ends. An exception thrown by startCheckout skips both steps.
        router.close()
    }
}
