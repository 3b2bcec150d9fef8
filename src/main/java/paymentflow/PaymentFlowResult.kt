package paymentflow

import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason

/** How the payment UI's flow for one offer ended. */
public sealed class PaymentFlowResult {
    public object Success : PaymentFlowResult()
    public object Cancelled : PaymentFlowResult()
    public data class Error(val reason: PlusPaymentFlowErrorReason) : PaymentFlowResult()
}
