/*
 * Adapts the Plus Pay SDK and its UI module to the PlusPaySdkAdapter interface by fetching product
 * and composite offers, starting in-app, native and composite payments, and reporting offer
 * analytics, with every SDK model and result translated into adapter types. Offers and purchase
 * options handed to callers wrap SDK objects in CompositeOfferImpl and PurchaseOptionImpl. Methods
 * that take them back unwrap them and throw IllegalArgumentException for any other implementation,
 * so callers must pass back objects this adapter produced. The core SDK is built lazily on first
 * use, and the UI module is awaited only by the suspend methods that need it. Each payment method
 * collects the SDK's state flow until the first final state and returns that state mapped to an
 * adapter result.
 */
package com.yandex.plus.pay.adapter.internal

import com.yandex.plus.pay.adapter.api.AnalyticsContext
import com.yandex.plus.core.strings.PlusSdkBrandType
import com.yandex.plus.home.common.utils.deferredLazy
import com.yandex.plus.pay.PlusPay
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter.CompositeOffer
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter.TrustErrorKind
import com.yandex.plus.pay.api.analytics.PlusPayAnalyticsParams
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.exception.PlusPayException
import com.yandex.plus.pay.api.exception.PlusPayTrustErrorKind
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.api.model.PlusPayOffers
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.internal.PlusPayInternal
import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason
import com.yandex.plus.pay.ui.core.PlusPayUI
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.core.dispatchers.DispatchersProvider
import billing.InAppPaymentState
import com.yandex.plus.pay.api.model.GooglePlayError
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import offers.CompositeOffersFilter
import paymentflow.PaymentFlowResult
import com.yandex.plus.core.paytrace.PaymentTrace
import java.util.UUID
import nativesession.NativePaymentState

internal class PlusPaySdkAdapterImpl(
    getPlusPay: () -> PlusPay,
    getPlusPayUI: suspend () -> PlusPayUI,
    private val dispatchers: DispatchersProvider,
) : PlusPaySdkAdapter {

    /**
     * Kotlin's default lazy is synchronized, so the SDK factory runs once, on the first
     * getPlusPay() call, even if several threads ask at the same time.
     */
    private val plusPayLazy = lazy { getPlusPay() }

    /**
     * The UI factory suspends, so it cannot sit in a plain lazy. The analytics and
     * composite-payment methods await it through get(), and the other methods never touch it.
     */
    private val plusPayUIDeferred = deferredLazy { getPlusPayUI() }


    override fun getBrandType(): PlusSdkBrandType {
        // Brand info is reachable only on the internal type. The cast throws ClassCastException if
        // the SDK instance is some other PlusPay implementation.
        val plusPay = getPlusPay() as PlusPayInternal

        return plusPay.brandInfo().getBrandType()
    }

    override fun getSdkVersion(): String {
        // The same cast as getBrandType, with the same ClassCastException when the instance is not
        // PlusPayInternal.
        val plusPay = getPlusPay() as PlusPayInternal

        return plusPay.sdkInfo().getSdkVersion()
    }

    override suspend fun getProductOffers(
        productId: String,
        paymentTrace: PaymentTrace,
    ): PlusPaySdkAdapter.ProductOffers {
        val plusPay = getPlusPay()
        // Default analytics params are used because the caller supplies no analytics context. The
        // purchase options inside the result must later come back to startInAppPayment or
        // startNativePayment unchanged.
        val offers = plusPay.getOffers(
            productId = productId,
            analyticsParams = PlusPayAnalyticsParams.default(),
            emptyList(),
            false,
            paymentTrace = paymentTrace,
        )

        return ProductOffersImpl(offers)
    }

    @Throws(PlusPayException::class)
    override suspend fun getCompositeOffers(
        productId: String,
        traceInfo: String,
        features: List<String>,
        preprocessOffersFn: (List<CompositeOffer>) -> List<CompositeOffer>,
        paymentTrace: PaymentTrace,
    ): PlusPaySdkAdapter.CompositeOffers {
        val plusPay = getPlusPay()
        val compositeOffersProvider = plusPay.compositeOffersProvider()

        // The wrap, callback, unwrap bridge drops any offer the callback returns that is not a
        // CompositeOfferImpl. For example, if the callback returns three offers and one is a
        // caller-made implementation, the provider keeps two. Reordering or filtering the wrapped
        // offers is carried through to the provider.
        val offers = compositeOffersProvider.getCompositeOffers(
            productId = productId,
            needResolveBaseUrl = false,
            analyticsParams = PlusPayAnalyticsParams.build { this.traceInfo = traceInfo },
            compositeOffersFilter = CompositeOffersFilter.Builder()
                .setFeatures(features)
                .build(),
            // The callback works on adapter offers, the provider on SDK offers.
            preprocessOffersFn = { sdkOffers ->
                preprocessOffersFn(sdkOffers.map { CompositeOfferImpl(it) })
                    .mapNotNull { (it as? CompositeOfferImpl)?.actualOffer }
            },
            paymentTrace = paymentTrace,
        )

        // Returned offers are wrappers, which reportOfferShow, reportOfferClick and
        // startCompositePayment unwrap again.
        return CompositeOffersImpl(offers)
    }

    override suspend fun getGoogleBillingConfig(
        paymentTrace: PaymentTrace,
    ): PlusPaySdkAdapter.GoogleBillingConfig? =
        getPlusPay().googleBillingConfigProvider().getGoogleBillingConfig(paymentTrace)
            ?.let {
                // A null config from the provider makes the whole result null. Otherwise only the
                // country code and the native-payment flag are copied.
                PlusPaySdkAdapter.GoogleBillingConfig(
                    googleCountryCode = it.googleCountry,
                    isNativePaymentAllowed = it.isNativePaymentAllowed,
                )
            }

    override suspend fun startInAppPayment(
        purchaseOption: PlusPaySdkAdapter.ProductOffer.PurchaseOption,
        analyticsParams: AnalyticsContext,
        paymentTrace: PaymentTrace,
    ): PlusPaySdkAdapter.InAppPaymentResult {
        // Unwrapping happens first, so a foreign PurchaseOption throws IllegalArgumentException
        // before any payment starts.
        val actualPurchaseOption = unwrapPurchaseOption(purchaseOption)
        val plusPay = getPlusPay()

        // Each call gets a fresh random processId. Pending and Processing states map to null and
        // are skipped. first() suspends until the first final state and throws
        // NoSuchElementException if the flow ends without one.
        return plusPay
            .startInAppPayment(
                purchaseOption = actualPurchaseOption,
                analyticsParams = mapToPaymentAnalyticsParams(analyticsParams),
                processId = UUID.randomUUID(),
                syncType = SyncType.all(),
                paymentTrace = paymentTrace,
            )
            .state
            .mapNotNull { it.toInAppPaymentResult() }
            .first()
    }

    override suspend fun startNativePayment(
        purchaseOption: PlusPaySdkAdapter.ProductOffer.PurchaseOption,
        productId: String,
        analyticsParams: AnalyticsContext,
        onStart: () -> Unit,
        onEach: (String) -> Unit,
        onComplete: () -> Unit,
        paymentTrace: PaymentTrace,
    ): PlusPaySdkAdapter.NativePaymentResult {
        val actualPurchaseOption = unwrapPurchaseOption(purchaseOption)
        val plusPay = getPlusPay()

        // A fresh random processId is used per call, as in startInAppPayment.
        val payment = plusPay
            .startNativePayment(
                purchaseOption = actualPurchaseOption,
                productId = productId,
                analyticsParams = mapToPaymentAnalyticsParams(analyticsParams),
                processId = UUID.randomUUID(),
                syncType = SyncType.all(),
                paymentTrace = paymentTrace,
            )
        // Makes sure onComplete is reported only once.
        var isCompleted = false

        // flowOn moves everything above it, including the onStart and onEach callbacks, onto the
        // IO dispatcher, so the callbacks never run on the caller's dispatcher. For the states
        // Pending, Processing, Success, onEach receives three strings, onComplete fires once on
        // Success, and Success is returned.
        return payment
            .state
            .onStart { onStart() }
            .onEach { state ->
                onEach(state.toString())
                // The flag is set on the first final state, so onComplete fires once the payment
                // finishes and never again for this payment.
                if (!isCompleted && state.toNativePaymentResult() != null) {
                    isCompleted = true
                    // This runs before first() hands the result back, so the caller sees
                    // onComplete before the function returns.
                    onComplete()
                }
            }
            .flowOn(dispatchers.ioDispatcher)
            .mapNotNull { it.toNativePaymentResult() }
            .first()
    }

    override suspend fun reportOfferShow(
        offer: CompositeOffer,
        analyticsParams: AnalyticsContext,
    ) {
        // Unwrapping before awaiting the UI module makes a wrong offer type fail without waiting
        // for the UI.
        val actualOffer = unwrapOffer(offer)
        // This suspends until the UI module is available.
        val plusPayUI = plusPayUIDeferred.get()
        // A null extras map is sent as an empty map.
        plusPayUI.tarifficatorEventsAnalytics().reportOfferShow(
            offer = actualOffer,
            section = analyticsParams.section,
            targetPlace = analyticsParams.targetPlace,
            clientPlace = analyticsParams.clientPlace,
            extras = analyticsParams.extras.orEmpty(),
        )
    }

    override suspend fun reportOfferClick(
        offer: CompositeOffer,
        analyticsParams: AnalyticsContext,
    ) {
        // Mirrors reportOfferShow: it unwraps first, then awaits the UI, and null extras become an
        // empty map.
        val actualOffer = unwrapOffer(offer)
        val plusPayUI = plusPayUIDeferred.get()
        plusPayUI.tarifficatorEventsAnalytics().reportOfferClick(
            offer = actualOffer,
            section = analyticsParams.section,
            targetPlace = analyticsParams.targetPlace,
            clientPlace = analyticsParams.clientPlace,
            extras = analyticsParams.extras.orEmpty(),
        )
    }

    override suspend fun startCompositePayment(
        actualOffer: CompositeOffer,
        analyticsParams: AnalyticsContext,
        paymentTrace: PaymentTrace,
    ): PlusPaySdkAdapter.PaymentResult {
        val offer = unwrapOffer(actualOffer)
        // The UI payment flow always runs with the default configuration. Its result is mapped
        // case by case below.
        val plusPayUI = plusPayUIDeferred.get()

        return plusPayUI.startCompositePayment(
            actualOffer = offer,
            analyticsParams = mapToPaymentAnalyticsParams(analyticsParams),
            configuration = PlusPayUIPaymentConfiguration.default(),
            paymentTrace = paymentTrace,
        ).let { result ->
            when (result) {
                is PaymentFlowResult.Success -> PlusPaySdkAdapter.PaymentResult.Success

                is PaymentFlowResult.Cancelled -> PlusPaySdkAdapter.PaymentResult.Cancelled

                is PaymentFlowResult.Error -> when (val reason = result.reason) {
                    is PlusPaymentFlowErrorReason.Backend -> PlusPaySdkAdapter.PaymentResult.Error(
                        reason = PlusPaySdkAdapter.PaymentFlowErrorReason.Backend(
                            kind = when (reason.kind) {
                                // The when over the enum has no else branch, so a new SDK error
                                // kind stops compilation until it is mapped here. Each kind maps
                                // to the adapter kind of the same name.
                                PlusPayTrustErrorKind.PAYMENT_TIMEOUT -> TrustErrorKind.PAYMENT_TIMEOUT
                                PlusPayTrustErrorKind.BLACKLISTED -> TrustErrorKind.BLACKLISTED
                                PlusPayTrustErrorKind.EXPIRED_CARD -> TrustErrorKind.EXPIRED_CARD
                                PlusPayTrustErrorKind.USER_CANCELLED -> TrustErrorKind.USER_CANCELLED
                                PlusPayTrustErrorKind.RESTRICTED_CARD -> TrustErrorKind.RESTRICTED_CARD
                                PlusPayTrustErrorKind.FAIL_3DS -> TrustErrorKind.FAIL_3DS
                                PlusPayTrustErrorKind.NOT_ENOUGH_FUNDS -> TrustErrorKind.NOT_ENOUGH_FUNDS
                                PlusPayTrustErrorKind.INVALID_XRF_TOKEN -> TrustErrorKind.INVALID_XRF_TOKEN
                                PlusPayTrustErrorKind.OPERATION_CANCELLED -> TrustErrorKind.OPERATION_CANCELLED
                                PlusPayTrustErrorKind.AUTH_REJECT -> TrustErrorKind.AUTH_REJECT
                                PlusPayTrustErrorKind.TIMEOUT_NO_SUCCESS -> TrustErrorKind.TIMEOUT_NO_SUCCESS
                                PlusPayTrustErrorKind.TRANSACTION_NOT_PERMITTED -> TrustErrorKind.TRANSACTION_NOT_PERMITTED
                                PlusPayTrustErrorKind.LIMIT_EXCEEDED -> TrustErrorKind.LIMIT_EXCEEDED
                                PlusPayTrustErrorKind.FAIL_PAYMENT_PARSING -> TrustErrorKind.FAIL_PAYMENT_PARSING
                                PlusPayTrustErrorKind.UNEXPECTED -> TrustErrorKind.UNEXPECTED
                            }
                        )
                    )

                    is PlusPaymentFlowErrorReason.Unexpected -> PlusPaySdkAdapter.PaymentResult.Error(
                        reason = PlusPaySdkAdapter.PaymentFlowErrorReason.Unexpected
                    )

                    is PlusPaymentFlowErrorReason.Connection -> PlusPaySdkAdapter.PaymentResult.Error(
                        reason = PlusPaySdkAdapter.PaymentFlowErrorReason.Connection
                    )

                    is PlusPaymentFlowErrorReason.Unauthorized -> PlusPaySdkAdapter.PaymentResult.Error(
                        reason = PlusPaySdkAdapter.PaymentFlowErrorReason.Unauthorized
                    )

                    is PlusPaymentFlowErrorReason.PaymentMethodSelection -> PlusPaySdkAdapter.PaymentResult.Error(
                        reason = PlusPaySdkAdapter.PaymentFlowErrorReason.PaymentMethodSelection(reason.error)
                    )
                }
            }
        }
    }

    private fun unwrapOffer(actualOffer: CompositeOffer): PlusPayCompositeOffers.Offer {
        // Only wrappers made by this adapter carry an SDK offer. Any other implementation throws
        // IllegalArgumentException.
        return (actualOffer as? CompositeOfferImpl)?.actualOffer
            ?: throw IllegalArgumentException("Offer must be of type CompositeOfferImpl")
    }

    private fun unwrapPurchaseOption(purchaseOption: PlusPaySdkAdapter.ProductOffer.PurchaseOption): PlusPayOffers.PlusPayOffer.PurchaseOption {
        // Works like unwrapOffer, but for purchase options produced inside the ProductOffersImpl
        // results.
        return (purchaseOption as? PurchaseOptionImpl)?.actualPurchaseOption
            ?: throw IllegalArgumentException("PurchaseOption must be of type PurchaseOptionImpl")
    }

    private fun mapToPaymentAnalyticsParams(
        analyticsParams: AnalyticsContext,
    ): PlusPayPaymentAnalyticsParams {
        // Client place, target place and section are copied as they are. Extras are merged into
        // the builder only when present, so null extras leave the builder's extras untouched.
        return PlusPayPaymentAnalyticsParams.Builder()
            .apply {
                clientPlace = analyticsParams.clientPlace
                targetPlace = analyticsParams.targetPlace
                section = analyticsParams.section
                analyticsParams.extras?.let { extras.putAll(it) }
            }
            .build()
    }

    /**
     * Every method reaches the SDK through this call, so the factory is first invoked by whichever
     * method runs first.
     */
    private fun getPlusPay(): PlusPay = plusPayLazy.value
}

/** Null for the states on the way; a final state gives the payment's result. */
private fun InAppPaymentState.toInAppPaymentResult(): PlusPaySdkAdapter.InAppPaymentResult? = when (this) {
    is InAppPaymentState.Pending, is InAppPaymentState.Processing -> null
    is InAppPaymentState.Success -> PlusPaySdkAdapter.InAppPaymentResult.Success
    is InAppPaymentState.Error.BillingError -> PlusPaySdkAdapter.InAppPaymentResult.Failure(
        when (error) {
            // Branches are checked in order, so a BillingError keeps its specific code here. Any
            // other Error state reaches the last branch and gives Failure with a null code. Each
            // Google Play code maps to the adapter code of the same name.
            GooglePlayError.CANCEL -> PlusPaySdkAdapter.GooglePlayError.CANCEL
            GooglePlayError.CONNECTION_ERROR -> PlusPaySdkAdapter.GooglePlayError.CONNECTION_ERROR
            GooglePlayError.BILLING_UNAVAILABLE -> PlusPaySdkAdapter.GooglePlayError.BILLING_UNAVAILABLE
            GooglePlayError.PRODUCT_UNAVAILABLE -> PlusPaySdkAdapter.GooglePlayError.PRODUCT_UNAVAILABLE
            GooglePlayError.PURCHASE_UNSPECIFIED_STATE -> PlusPaySdkAdapter.GooglePlayError.PURCHASE_UNSPECIFIED_STATE
            GooglePlayError.BILLING_INTERNAL_ERROR -> PlusPaySdkAdapter.GooglePlayError.BILLING_INTERNAL_ERROR
        }
    )
    is InAppPaymentState.Error -> PlusPaySdkAdapter.InAppPaymentResult.Failure(null)
}

/**
 * Only Success and Error are final. Every other state maps to null, so mapNotNull skips it and
 * first() keeps waiting. The Error's error is wrapped in a PaymentException.
 */
private fun NativePaymentState.toNativePaymentResult(): PlusPaySdkAdapter.NativePaymentResult? = when (this) {
    is NativePaymentState.Success -> PlusPaySdkAdapter.NativePaymentResult.Success
    is NativePaymentState.Error -> PlusPaySdkAdapter.NativePaymentResult.Failure(PlusPaySdkAdapter.PaymentException(error))
    else -> null
}
