package payresult

import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason

/** How a payment started through the pay UI ended; [screenSkipped] when its result screen was not shown. */
public sealed interface PlusPayPaymentResult {
    public data class Success(val offer: PlusPayCompositeOffers.Offer, val screenSkipped: Boolean) : PlusPayPaymentResult
    public data class Error(val reason: PlusPaymentFlowErrorReason, val screenSkipped: Boolean) : PlusPayPaymentResult
    public object Cancel : PlusPayPaymentResult
}
