/*
 * Maps each payment session event to a tracker call and then to a screen state or navigation. Idle
 * is ignored. Processing and ConfirmationRequired show a loader over the passed checkoutContent
 * with the same processing-order title and subtitle. Success and Error navigate away. Cancelled
 * goes back to the cached content or closes the screen. An event that matches none of these
 * branches does nothing.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.ui.checkout

import checkoutmodel.CheckoutContent
import checkoutmodel.CheckoutState
import com.yandex.plus.pay.ui.core.internal.tarifficator.data.common.TarifficatorPurchase
import paymentsession.PaymentSessionEvent
import ru.yandex.mobile.gasstations.R

internal suspend fun CheckoutViewModel.handlePaymentEvent(
    event: PaymentSessionEvent,
    checkoutContent: CheckoutContent,
    tarifficatorPurchase: TarifficatorPurchase
) {
        if (event is PaymentSessionEvent.Idle) {
            return
        }   else if (event is PaymentSessionEvent.Processing) {
            this.paymentTracker.onPaymentProgress()
            this.state.value = CheckoutState.Processing(
                checkoutContent, this.strings.get(R.string.PlusPay_Payment_Loader_ProcessingOrder_Title),
                this.strings.get(R.string.PlusPay_Payment_Loader_ProcessingOrder_Subtitle)
            )
            return
        }   else if (event is PaymentSessionEvent.ConfirmationRequired) {
            val offer = tarifficatorPurchase.offer
            val confirmationUrl = event.confirmationUrl
            this.paymentTracker.onConfirmationRequired(offer, confirmationUrl)
            // Unlike Processing, this state also carries the confirmation URL from the event,
            // together with a false flag.
            this.state.value = CheckoutState.Confirmation(
                checkoutContent, this.strings.get(R.string.PlusPay_Payment_Loader_ProcessingOrder_Title), this.strings.get(R.string.PlusPay_Payment_Loader_ProcessingOrder_Subtitle), confirmationUrl, false
            )
            return
        }   else if (event is PaymentSessionEvent.Success) {
            // Success, Cancelled and Error all report onPaymentProgress before leaving the loader.
            this.paymentTracker.onPaymentProgress()
            this.successNavigator.showSuccess()
            return
        }   else if (event is PaymentSessionEvent.Cancelled) {
            this.paymentTracker.onPaymentProgress()
            val content = this.lastContent
            // lastContent is null when fetchOfferDetailsAndShowContent never built content, for
            // example because the details were null. The screen closes in that case.
            if (content !== null) {
                this.state.value = CheckoutState.Content(content)
            } else {
                this.closeHandler.close()
            }
            return
        }   else if (event is PaymentSessionEvent.Error) {
            this.paymentTracker.onPaymentProgress()
            this.errorNavigator.showError()
            return
        }
    }
