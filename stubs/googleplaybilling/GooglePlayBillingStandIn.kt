// Stand-in for Google Play billing (the Play Store app behind com.android.billingclient), at the pay
// SDK's billing client: billing is a service and is not rebuilt. It answers as a device whose Google
// Play account has paid for nothing: no products, no billing country, and every purchase is
// cancelled by the user. No test sets a purchase: the pay SDK's facade holds no Play public key, so its
// signature check would refuse any purchase reported to it.
package googleplaybilling

import android.app.Activity
import billing.PlayBillingClient
import billing.PurchaseListener
import billingresult.ProductDetailsResult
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
    ): ProductDetailsResult<List<GoogleProductDetails>> = unavailable()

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

    private fun <T> unavailable(): ProductDetailsResult<T> = ProductDetailsResult.Error(
        BillingError.Store(BillingResponse(ResponseCode.BILLING_UNAVAILABLE, "Google Play billing is unavailable"))
    )
}
