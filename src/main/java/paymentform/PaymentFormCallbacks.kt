package paymentform

import com.yandex.payment.sdk.ui.view.payment.PaymentButtonView

/** The host's button, as a form screen drives it. */
interface PaymentFormCallbacks {
    fun setButtonText(text: String)
    fun setPrimaryAction(action: () -> Unit)
    fun setButtonEnabled(enabled: Boolean)
    fun setButtonState(state: PaymentButtonView.State)
}
