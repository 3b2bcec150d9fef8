// Stand-in for the plus pay SDK's adapter (com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter) while
// the pay SDK itself (PlusPay, built by PlusPayImpl) is not in the build: the home SDK's billing
// boundary answering unpaid. The brand is Yandex; there are no offers and no Google Play billing;
// every payment ends cancelled or failed, so nothing is ever bought through it.
package pluspay

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.core.strings.PlusSdkBrandType
import com.yandex.plus.pay.adapter.api.AnalyticsContext
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter.CompositeOffer
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter.ProductOffer

class UnpaidPlusPaySdkAdapter : PlusPaySdkAdapter {
    override fun getBrandType() = PlusSdkBrandType.YANDEX

    override fun getSdkVersion() = "unpaid"

    override suspend fun getProductOffers(productId: String, paymentTrace: PaymentTrace) = object : PlusPaySdkAdapter.ProductOffers {
        override val offers = emptyList<ProductOffer>()
        override val isFallbackTarget = false
        override val inAppOffersRemoved = false
    }

    override suspend fun getCompositeOffers(
        productId: String,
        traceInfo: String,
        features: List<String>,
        preprocessOffersFn: (List<CompositeOffer>) -> List<CompositeOffer>,
        paymentTrace: PaymentTrace,
    ) = object : PlusPaySdkAdapter.CompositeOffers {
        override fun getCompositeOffers() = emptyList<CompositeOffer>()
    }

    override suspend fun getGoogleBillingConfig(paymentTrace: PaymentTrace): PlusPaySdkAdapter.GoogleBillingConfig? = null

    override suspend fun startInAppPayment(
        purchaseOption: ProductOffer.PurchaseOption,
        analyticsParams: AnalyticsContext,
        paymentTrace: PaymentTrace,
    ) = PlusPaySdkAdapter.InAppPaymentResult.Failure(PlusPaySdkAdapter.GooglePlayError.BILLING_UNAVAILABLE)

    override suspend fun startNativePayment(
        purchaseOption: ProductOffer.PurchaseOption,
        productId: String,
        analyticsParams: AnalyticsContext,
        onStart: () -> Unit,
        onEach: (String) -> Unit,
        onComplete: () -> Unit,
        paymentTrace: PaymentTrace,
    ) = PlusPaySdkAdapter.NativePaymentResult.Failure(
        PlusPaySdkAdapter.PaymentException(PlusPaySdkAdapter.TrustErrorKind.OPERATION_CANCELLED),
    )

    override suspend fun reportOfferShow(offer: CompositeOffer, analyticsParams: AnalyticsContext) = Unit

    override suspend fun reportOfferClick(offer: CompositeOffer, analyticsParams: AnalyticsContext) = Unit

    override suspend fun startCompositePayment(
        actualOffer: CompositeOffer,
        analyticsParams: AnalyticsContext,
        paymentTrace: PaymentTrace,
    ) = PlusPaySdkAdapter.PaymentResult.Cancelled
}
