/*
 * Starts a payment session for an upsale and maps each session event onto the view model's loader,
 * content state, router and navigation. The purchase is built from the upsale's offer with no
 * selected upsell, and it reuses the payment method of the current purchase in the payment
 * context. Because collectLatest is used, a newer event cancels the handling of an earlier one
 * that is still running.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.ui.upsale

import com.yandex.plus.pay.api.model.PlusPayCompositeUpsale
import com.yandex.plus.pay.ui.core.internal.tarifficator.data.common.TarifficatorPurchase
import contentstate.ContentState
import kotlinx.coroutines.flow.collectLatest
import paymentsession.PaymentSessionEvent
import ru.yandex.mobile.gasstations.R

internal suspend fun UpsaleViewModel.startUpsalePayment(currentUpsale: PlusPayCompositeUpsale) {
    val paymentSession = purchaseInteractor.createPaymentSession(
        TarifficatorPurchase(
            offer = currentUpsale.offer,
            selectedUpsell = null,
            paymentMethodId = paymentContextProvider.context.currentPurchase().paymentMethodId,
            status = TarifficatorPurchase.PurchaseStatus.Idle,
            type = TarifficatorPurchase.Type.UPSALE,
        )
    ).start()

    // Started needs no UI change. Success and Cancelled both close, but only Success sets
    // paymentSucceeded and notifies the router.
    paymentSession.collectLatest { event ->
        when (event) {
            is PaymentSessionEvent.Started -> {}
            is PaymentSessionEvent.Processing -> {
                loader.reset()
                contentState.value = ContentState.Processing(
                    upsale = currentUpsale.toContentState(),
                    title = resourceProvider.get(R.string.PlusPay_Payment_Loader_ProcessingOrder_Title),
                    subtitle = resourceProvider.get(R.string.PlusPay_Payment_Loader_ProcessingOrder_Subtitle),
                )
            }
            is PaymentSessionEvent.Error -> {
                // Error keeps the screen open and shows the message both in the loader and as the
                // content state.
                loader.showError(
                    message = event.message,
                    purchaseOption = currentUpsale.offer,
                )
                contentState.value = ContentState.Error(event.message)
            }
            is PaymentSessionEvent.Success -> {
                paymentSucceeded = true
                upsaleRouter.onSuccess(currentUpsale)
                close()
            }
            is PaymentSessionEvent.Cancelled -> {
                close()
            }
            is PaymentSessionEvent.Failed -> {
                // Failed, unlike Error, reports to the router and finishes the navigator instead
                // of calling close.
                upsaleRouter.onError(currentUpsale, event.error)
                loader.reset()
                navigator.finish()
            }
        }
    }
}
