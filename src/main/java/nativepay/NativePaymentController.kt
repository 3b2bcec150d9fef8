/*
 * Declares two ways to start a card payment for a purchase option and one way to cancel it. Both
 * starts take the same source, button type and three client strings, along with a 3-D Secure
 * handler, a listener and a trace.
 */
package nativepay

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.home.analytics.payment.PlusPaymentStat
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter.ProductOffer.PurchaseOption

/** Runs a card payment for the page: the card is chosen first unless one is given. */
interface NativePaymentController {
    fun startNativePayment(
        source: PlusPaymentStat.Source,
        buttonType: PlusPaymentStat.ButtonType,
        purchaseOption: PurchaseOption,
        clientFrom: String,
        clientPage: String,
        clientPlace: String,
        hasSelectedCard: Boolean,
        _3dsRequestHandler: ThreeDsRequestHandler,
        listener: NativePaymentListener,
        trace: PaymentTrace,
    )

    /**
     * Differs from startNativePayment only in taking a nullable paymentMethodId and a
     * forceSelectCard flag in place of hasSelectedCard.
     */
    fun startNativePaymentWithPaymentMethod(
        source: PlusPaymentStat.Source,
        buttonType: PlusPaymentStat.ButtonType,
        purchaseOption: PurchaseOption,
        clientFrom: String,
        clientPage: String,
        clientPlace: String,
        paymentMethodId: String?,
        forceSelectCard: Boolean,
        _3dsRequestHandler: ThreeDsRequestHandler,
        listener: NativePaymentListener,
        trace: PaymentTrace,
    )

    /**
     * Takes no arguments, so it applies to whichever card payment is under way.
     */
    fun cancelNativePayment()
}
