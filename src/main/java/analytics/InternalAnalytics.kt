package analytics

import com.yandex.plus.pay.api.analytics.PlusPayAnalyticsParams
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayOffers

/** The pay SDK's own analytics: the offers a place was given, and the payments of its sessions (not reported by default). */
internal fun interface InternalAnalytics {
    fun trackOffers(offers: PlusPayOffers, analyticsParams: PlusPayAnalyticsParams)

    fun reportPaymentStarted(offerId: String, purchaseSessionId: String) = Unit

    fun reportPaymentSuccess(offerId: String, invoiceId: String, purchaseSessionId: String) = Unit

    fun reportReceiptSent(offerId: String, invoiceId: String, purchaseSessionId: String) = Unit

    fun reportPurchase(purchaseOption: PlusPayOffers.PlusPayOffer.PurchaseOption, analyticsParams: PlusPayPaymentAnalyticsParams) = Unit
}
