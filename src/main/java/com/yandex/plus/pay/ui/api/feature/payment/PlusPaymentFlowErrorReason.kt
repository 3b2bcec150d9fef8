package com.yandex.plus.pay.ui.api.feature.payment

import com.yandex.plus.pay.api.exception.PlusPayTrustErrorKind

/** Why the payment UI's flow ended in an error. */
public sealed class PlusPaymentFlowErrorReason {
    public data class Backend(val kind: PlusPayTrustErrorKind) : PlusPaymentFlowErrorReason()
    public object Unexpected : PlusPaymentFlowErrorReason()
    public object Connection : PlusPaymentFlowErrorReason()
    public object Unauthorized : PlusPaymentFlowErrorReason()
    public data class PaymentMethodSelection(val error: Any?) : PlusPaymentFlowErrorReason()
}
