// Stand-in for Google Play billing (the Play Store app behind com.android.billingclient), at the pay
// SDK's billing client: billing is a service and is not rebuilt. It answers as a device whose Google
// Play account has paid for nothing: no products, no billing country, and every purchase is
// cancelled by the user. A test's own call may list one product (GooglePlayBillingStandIn.listedProductId), so
// that a purchase reaches the store's dialog, which the user still cancels; nothing else sets it. No test sets a
// purchase: the pay SDK's facade holds no Play public key, so its signature check would refuse any purchase reported to it.
package googleplaybilling

import android.app.Activity
import billing.PlayBillingClient
import billing.PurchaseListener
import billingresult.ProductDetailsResult
import com.android.billingclient.api.ProductDetails
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.api.google.BillingError
import com.yandex.plus.pay.api.google.model.BillingResponse
import com.yandex.plus.pay.api.google.model.BillingResponse.ResponseCode
import com.yandex.plus.pay.api.google.model.GoogleBillingConfig
import com.yandex.plus.pay.api.google.model.GooglePlayPurchase
import com.yandex.plus.pay.api.google.model.GoogleProductDetails
import com.yandex.plus.pay.api.google.model.PaymentRequest
import com.yandex.plus.pay.api.google.model.PurchaseData
import com.yandex.plus.pay.api.model.PlusPayInAppProductType

internal class GooglePlayBillingStandIn : PlayBillingClient {

    private val listeners = mutableListOf<PurchaseListener>()
    private var pendingOutcome: Pair<BillingResponse, List<GooglePlayPurchase>>? = null

    override suspend fun getProductDetailsList(
        products: List<String>,
        type: PlusPayInAppProductType,
        trace: PaymentTrace,
    ): ProductDetailsResult<List<GoogleProductDetails>> {
        val listed = listedProductId ?: return unavailable()
        // Google Play makes the details from its JSON, through the library's package-private constructor.
        val details = ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }
            .newInstance("""{"productId":"$listed","type":"subs","title":"Plus","name":"Plus","description":"Plus"}""")
        return ProductDetailsResult.Success(listOf(GoogleProductDetails.Unknown(details)).filter { it.productId in products })
    }

    override suspend fun getBillingConfig(trace: PaymentTrace): ProductDetailsResult<GoogleBillingConfig> = unavailable()

    /** The purchase dialog "opens"; its outcome reaches the purchase listeners. */
    override suspend fun startPayment(
        activity: Activity,
        request: PaymentRequest,
        accountId: String,
        trace: PaymentTrace,
    ): ProductDetailsResult<Unit> {
        pendingOutcome = BillingResponse(ResponseCode.USER_CANCELED, "The user cancelled the purchase") to emptyList()
        deliver()
        return ProductDetailsResult.Success(Unit)
    }

    override suspend fun completePurchase(data: PurchaseData, trace: PaymentTrace): ProductDetailsResult<Unit> =
        ProductDetailsResult.Error(BillingError.Store(BillingResponse(ResponseCode.ITEM_NOT_OWNED, "Not owned")))

    override fun addPurchaseUpdateListener(purchaseListener: PurchaseListener) {
        listeners += purchaseListener
        deliver()
    }

    override fun removePurchaseUpdateListener(purchaseListener: PurchaseListener) {
        listeners -= purchaseListener
    }

    /** Google Play reports a purchase's outcome once, to the listeners present then. */
    private fun deliver() {
        val (response, purchases) = pendingOutcome ?: return
        if (listeners.isEmpty()) return
        pendingOutcome = null
        listeners.toList().forEach { it.onPurchasesUpdated(response, purchases) }
    }

    companion object {
        /** The one subscription the store lists, set only by a test's own call; by default none, and billing is unavailable. */
        @Volatile
        var listedProductId: String? = null
    }

    private fun <T> unavailable(): ProductDetailsResult<T> = ProductDetailsResult.Error(
        BillingError.Store(BillingResponse(ResponseCode.BILLING_UNAVAILABLE, "Google Play billing is unavailable"))
    )
}
