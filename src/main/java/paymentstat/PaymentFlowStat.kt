/*
 * Declares the statistics calls of one purchase: one report when it starts, with its offer, place,
 * context and payment trace, then one when it ends in success, cancellation or error.
 */
package paymentstat

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.home.analytics.payment.PlusPaymentStat
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter

/** Statistics of the payments started from a page. */
interface PaymentFlowStat {
    fun reportPurchaseStart(
        origin: String,
        buttonType: PlusPaymentStat.ButtonType,
        offer: PlusPaySdkAdapter.ProductOffer,
        place: String,
        message: String?,
        source: PlusPaymentStat.Source,
        purchaseContext: String,
        trace: PaymentTrace,
    )

    /**
     * The three end reports share source, initial purchase state, button type and targets, and
     * differ only in their last flag.
     */
    fun reportPurchaseSuccess(
        source: PlusPaymentStat.Source,
        purchaseInitialState: PlusPaymentStat.PurchaseType,
        buttonType: PlusPaymentStat.ButtonType,
        targetId: String?,
        target: List<String>,
        closeOnSuccess: Boolean
    )

    fun reportPurchaseCancelled(
        source: PlusPaymentStat.Source,
        purchaseInitialState: PlusPaymentStat.PurchaseType,
        buttonType: PlusPaymentStat.ButtonType,
        targetId: String?,
        target: List<String>,
        hasSelectedCard: Boolean
    )

    fun reportPurchaseError(
        source: PlusPaymentStat.Source,
        purchaseInitialState: PlusPaymentStat.PurchaseType,
        buttonType: PlusPaymentStat.ButtonType,
        targetId: String?,
        target: List<String>,
        hasSelectedCard: Boolean
    )
}
