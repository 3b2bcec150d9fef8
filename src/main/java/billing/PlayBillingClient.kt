/*
 * The calls share the facade's shape: each is a suspend call with a PaymentTrace that returns
 * ProductDetailsResult. They differ in two ways. startPayment also takes an accountId and only
 * reports whether the flow began. Bought purchases come back through registered PurchaseListener
 * objects instead.
 */
package billing

import android.app.Activity
import billingresult.ProductDetailsResult
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.api.google.model.BillingResponse
import com.yandex.plus.pay.api.google.model.GoogleBillingConfig
import com.yandex.plus.pay.api.google.model.GooglePlayPurchase
import com.yandex.plus.pay.api.google.model.GoogleProductDetails
import com.yandex.plus.pay.api.google.model.PaymentRequest
import com.yandex.plus.pay.api.google.model.PurchaseData
import com.yandex.plus.pay.api.model.PlusPayInAppProductType

/**
 * The Google Play billing client as the facade uses it. A started payment ends in a call to the
 * purchase listeners, as Google Play's purchases-updated callback does.
 */
internal interface PlayBillingClient {

    suspend fun getProductDetailsList(
        products: List<String>,
        type: PlusPayInAppProductType,
        trace: PaymentTrace,
    ): ProductDetailsResult<List<GoogleProductDetails>>

    /**
     * A Success here means only that the flow started. The purchases themselves arrive later in
     * onPurchasesUpdated.
     */
    suspend fun startPayment(
        activity: Activity,
        request: PaymentRequest,
        accountId: String,
        trace: PaymentTrace,
    ): ProductDetailsResult<Unit>

    suspend fun completePurchase(data: PurchaseData, trace: PaymentTrace): ProductDetailsResult<Unit>

    suspend fun getBillingConfig(trace: PaymentTrace): ProductDetailsResult<GoogleBillingConfig>

    /**
     * Register before startPayment. A listener added after the purchases-updated callback has
     * fired misses that purchase's result.
     */
    fun addPurchaseUpdateListener(purchaseListener: PurchaseListener)

    /**
     * Pair with the matching add so the listener stops receiving later updates.
     */
    fun removePurchaseUpdateListener(purchaseListener: PurchaseListener)
}

internal interface PurchaseListener {
    /**
     * Gets the billing response together with the purchases it concerns in a single call.
     */
    fun onPurchasesUpdated(response: BillingResponse, purchases: List<GooglePlayPurchase>)
}
