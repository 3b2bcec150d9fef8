package paymentstat

import com.yandex.plus.home.analytics.payment.PlusPaymentStat

/** Statistics of the payments started from a page. */
interface PaymentFlowStat {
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
