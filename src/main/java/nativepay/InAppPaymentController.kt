/*
 * Declares how the page starts a Google Play payment and cancels it.
 */
package nativepay

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.home.analytics.payment.PlusPaymentStat
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import paymentcontrol.PaymentListener

/** Runs a Google Play payment for the page. */
interface InAppPaymentController {
    /**
     * The caller supplies a listener and a payment trace with each start.
     */
    fun startInAppPayment(
        source: PlusPaymentStat.Source,
        buttonType: PlusPaymentStat.ButtonType,
        purchaseOption: PlusPaySdkAdapter.ProductOffer.PurchaseOption,
        clientFrom: String,
        clientPage: String,
        clientPlace: String,
        listener: PaymentListener,
        trace: PaymentTrace,
    )

    /**
     * Takes no payment handle, so it refers to whichever payment is under way.
     */
    fun cancelPayment()
}
