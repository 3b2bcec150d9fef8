package billing

import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.google.model.PurchaseData
import com.yandex.plus.pay.api.model.GooglePlayBuyResult
import com.yandex.plus.pay.api.model.PlusPayOffers
import com.yandex.plus.pay.api.model.PlusPayPaymentOrder
import com.yandex.plus.pay.api.model.SyncType
import kotlinx.coroutines.CoroutineScope

/** Buys a purchase option in Google Play and has the backend check it, in [buy]'s scope; its steps go to the callback. */
internal interface InAppInteractor {
    fun buy(
        purchaseOption: PlusPayOffers.PlusPayOffer.PurchaseOption,
        analyticsParams: PlusPayPaymentAnalyticsParams,
        paymentCallback: PayModelListener,
        syncTypes: Set<SyncType>,
        scope: CoroutineScope,
    )

    /** A purchase's steps: restored or bought in the store, the receipt sent, the order paid and consumed, or where it stopped. */
    interface PayModelListener {
        fun onPurchaseRestored(data: PurchaseData)
        fun onPurchaseAvailable(purchaseData: PurchaseData)
        fun onNothingToRestore()
        fun onSubmitStarted()
        fun onOrderSucceeded(order: PlusPayPaymentOrder)
        fun onOrderConsumed(order: PlusPayPaymentOrder)
        fun onCancelled()
        fun onBuyError(step: GooglePlayBuyResult.BuyStep, invoiceId: String?, errorStatus: GooglePlayBuyResult.ErrorStatus)
    }
}
