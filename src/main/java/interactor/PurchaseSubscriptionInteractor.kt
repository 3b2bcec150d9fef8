/*
 * Declares the two ways to buy a subscription, through Google Play and by card, each one suspend
 * call that ends in its own sealed result.
 */
package interactor

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter

/** Buys a subscription through Google Play. */
public interface PurchaseSubscriptionInteractor {
    public suspend fun purchaseSubscription(
        purchaseOption: PlusPaySdkAdapter.ProductOffer.PurchaseOption,
        clientFrom: String,
        clientPage: String,
        clientPlace: String,
        paymentTrace: PaymentTrace,
    ): PurchaseResult
}

public sealed class PurchaseResult {
    public object Success : PurchaseResult()
    /**
     * The Google Play error may be null, so a failure can come with no cause.
     */
    public data class Error(val error: PlusPaySdkAdapter.GooglePlayError?) : PurchaseResult()
}

/** Buys a subscription with a card; the callbacks show and hide the 3-D Secure page. */
public interface PurchaseNativeSubscriptionInteractor {
    /**
     * Unlike the Google Play call, it also takes an order tag and three callbacks for the 3-D
     * Secure page.
     */
    public suspend fun purchaseSubscription(
        purchaseOption: PlusPaySdkAdapter.ProductOffer.PurchaseOption,
        orderTag: String,
        clientFrom: String,
        clientPage: String,
        clientPlace: String,
        onOpen: () -> Unit,
        onUrl: (String) -> Unit,
        onClose: () -> Unit,
        paymentTrace: PaymentTrace,
    ): NativePurchaseResult
}

public sealed class NativePurchaseResult {
    public object Success : NativePurchaseResult()
    /**
     * A card failure carries a non-null PaymentException.
     */
    public data class Error(val reason: PlusPaySdkAdapter.PaymentException) : NativePurchaseResult()
}
