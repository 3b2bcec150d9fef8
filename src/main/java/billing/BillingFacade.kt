/*
 * Every call is a suspend function that takes a PaymentTrace and wraps its outcome in
 * ProductDetailsResult, so callers branch on Success or Error instead of catching exceptions.
 */
package billing

import android.app.Activity
import billingresult.ProductDetailsResult
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.api.google.model.GoogleBillingConfig
import com.yandex.plus.pay.api.google.model.GoogleProductDetails
import com.yandex.plus.pay.api.google.model.PaymentRequest
import com.yandex.plus.pay.api.google.model.PurchaseData
import com.yandex.plus.pay.api.model.PlusPayInAppProductType

/** The pay SDK's way to Google Play: product details, a purchase, its completion, the billing country. */
internal interface BillingFacade {

    suspend fun getProductDetailsList(
        products: List<String>,
        type: PlusPayInAppProductType,
        trace: PaymentTrace,
    ): ProductDetailsResult<List<GoogleProductDetails>>

    /**
     * Unlike PlayBillingClient.startPayment, which yields Unit, this call yields the PurchaseData
     * itself. It takes no account id, while the client's call does.
     */
    suspend fun startPayment(activity: Activity, request: PaymentRequest, trace: PaymentTrace): ProductDetailsResult<PurchaseData>

    suspend fun completePurchase(data: PurchaseData, trace: PaymentTrace): ProductDetailsResult<Unit>

    suspend fun getBillingConfig(trace: PaymentTrace): ProductDetailsResult<GoogleBillingConfig>
}
