package paymentcallbacks

import com.yandex.payment.sdk.ui.view.payment.PaymentButtonView

/** The host's pay button, as a screen of the payment flow drives it. */
interface PaymentCallbacks {
    fun setPayButtonText(text: String)
    fun setPayButtonEnabled(enabled: Boolean)
    fun setPayButtonState(state: PaymentButtonView.State)

    /** Runs [block] once the screen's view is in place. */
    fun runWhenReady(block: () -> Unit)
}
