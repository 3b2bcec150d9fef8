/*
 * The home SDK's view of payments: every operation is a suspending call returning model
 * interfaces, which are declared inside. Outcomes are sealed classes, Success next to Failure or
 * Error (plus Cancelled for composite payments), so a when over them covers every case without an
 * else. The models that cross screens (offers, purchase options, prices and composite offers)
 * extend Parcelable.
 */
package com.yandex.plus.pay.adapter.api

import android.os.Parcelable
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.core.strings.PlusSdkBrandType
import java.math.BigDecimal

/** What the home SDK asks of the pay SDKs: offers, payments and offer analytics. */
public interface PlusPaySdkAdapter {

    public fun getBrandType(): PlusSdkBrandType

    public fun getSdkVersion(): String

    /**
     * Suspends until the offers are fetched; paymentTrace is only passed along.
     */
    public suspend fun getProductOffers(productId: String, paymentTrace: PaymentTrace): ProductOffers

    public suspend fun getCompositeOffers(
        productId: String,
        traceInfo: String,
        features: List<String>,
        preprocessOffersFn: (List<CompositeOffer>) -> List<CompositeOffer>,
        paymentTrace: PaymentTrace,
    ): CompositeOffers

    /** Null when Google Play billing is not available. */
    public suspend fun getGoogleBillingConfig(paymentTrace: PaymentTrace): GoogleBillingConfig?

    public suspend fun startInAppPayment(
        purchaseOption: ProductOffer.PurchaseOption,
        analyticsParams: AnalyticsContext,
        paymentTrace: PaymentTrace,
    ): InAppPaymentResult

    /**
     * Besides the returned result, the caller hears from the three callbacks while this call runs;
     * the order of the calls and what onEach's string holds are up to the implementation.
     */
    public suspend fun startNativePayment(
        purchaseOption: ProductOffer.PurchaseOption,
        productId: String,
        analyticsParams: AnalyticsContext,
        onStart: () -> Unit,
        onEach: (String) -> Unit,
        onComplete: () -> Unit,
        paymentTrace: PaymentTrace,
    ): NativePaymentResult

    /**
     * The show and click reports take the same offer and AnalyticsContext that
     * startCompositePayment takes.
     */
    public suspend fun reportOfferShow(offer: CompositeOffer, analyticsParams: AnalyticsContext)

    public suspend fun reportOfferClick(offer: CompositeOffer, analyticsParams: AnalyticsContext)

    public suspend fun startCompositePayment(
        actualOffer: CompositeOffer,
        analyticsParams: AnalyticsContext,
        paymentTrace: PaymentTrace,
    ): PaymentResult

    /**
     * Besides the list, two flags travel with it: isFallbackTarget and inAppOffersRemoved.
     */
    public interface ProductOffers {
        public val offers: List<ProductOffer>
        public val isFallbackTarget: Boolean
        public val inAppOffersRemoved: Boolean
    }

    public interface ProductOffer : Parcelable {
        /**
         * Each of the three periods is nullable, so an offer can come without a common, trial or
         * intro period.
         */
        public val commonPeriodDuration: Period?
        public val trialPeriodDuration: Period?
        public val introPeriodDuration: Period?
        public val purchaseOptions: List<PurchaseOption>
        public val familySubscription: Boolean

        public interface Period {
            public val type: PeriodType
            /**
             * A count of type's units, so type MONTH with number 3 reads as three months.
             */
            public val number: Int

            public enum class PeriodType { DAY, WEEK, MONTH, YEAR }
        }

        /**
         * Parcelable, so an option can travel in a Bundle between screens; getRegularPrice is
         * never null, while getIntroductoryPrice may be.
         */
        public interface PurchaseOption : Parcelable {
            public fun getId(): String
            public fun getOfferText(): String?
            public fun getOfferSubText(): String?
            public fun getVendorType(): VendorType
            public fun getRegularPrice(): Price
            public fun getIntroductoryPrice(): Price?
        }

        public enum class VendorType { APP_STORE, GOOGLE_PLAY, MICROSOFT_STORE, YANDEX, UNKNOWN }

        public interface LicenceTextPart : Parcelable
    }

    public interface Price : Parcelable {
        /**
         * BigDecimal keeps the amount exact, with no binary rounding; currency is a plain string.
         */
        public val amount: BigDecimal
        public val currency: String
    }

    public interface CompositeOffers {
        public fun getCompositeOffers(): List<CompositeOffer>
    }

    public interface CompositeOffer : Parcelable {
        public interface Tariff {
            public interface OperatorInfo {
                public interface Styles {
                    public val logo: Logo?
                    public val darkLogo: Logo?
                }

                public interface Logo
            }
        }
    }

    /**
     * A data class, so two configs with the same country code and the same flag compare equal.
     */
    public data class GoogleBillingConfig(val googleCountryCode: String?, val isNativePaymentAllowed: Boolean)

    public enum class GooglePlayError {
        CANCEL, CONNECTION_ERROR, BILLING_UNAVAILABLE, PRODUCT_UNAVAILABLE, PURCHASE_UNSPECIFIED_STATE, BILLING_INTERNAL_ERROR
    }

    /** How a Google Play payment ended. */
    public sealed class InAppPaymentResult {
        public object Success : InAppPaymentResult()
        /**
         * error is nullable, so a failure can come without a GooglePlayError.
         */
        public data class Failure(val error: GooglePlayError?) : InAppPaymentResult()
    }

    /** How a Google Play purchase flow ended, step by step. */
    public sealed class PurchaseResult {
        public object Success : PurchaseResult()
        public data class Error(val message: String?) : PurchaseResult()
        /**
         * Its error defaults to null, so GooglePlayFailure() is valid.
         */
        public data class GooglePlayFailure(val error: GooglePlayError? = null) : PurchaseResult()
    }

    /**
     * The exception's message is reason.toString(), or null when reason is null.
     */
    public class PaymentException(public val reason: Any?) : Exception(reason?.toString())

    /** How a card payment ended. */
    public sealed class NativePaymentResult {
        public object Success : NativePaymentResult()
        /**
         * Wraps the PaymentException, so its reason can be read from the failure.
         */
        public data class Failure(val exception: PaymentException) : NativePaymentResult()
    }

    /** How a composite offer's payment flow ended. */
    public sealed class PaymentResult {
        public object Success : PaymentResult()
        /**
         * Kept apart from Error, so a cancelled payment is not treated as a failure.
         */
        public object Cancelled : PaymentResult()
        public data class Error(val reason: PaymentFlowErrorReason) : PaymentResult()
    }

    public sealed class PaymentFlowErrorReason {
        /**
         * Carries one TrustErrorKind; the other reasons are singletons, except
         * PaymentMethodSelection, which holds an untyped error.
         */
        public data class Backend(val kind: TrustErrorKind) : PaymentFlowErrorReason()
        public object Unexpected : PaymentFlowErrorReason()
        public object Connection : PaymentFlowErrorReason()
        public object Unauthorized : PaymentFlowErrorReason()
        public data class PaymentMethodSelection(val error: Any?) : PaymentFlowErrorReason()
    }

    public enum class TrustErrorKind {
        PAYMENT_TIMEOUT, BLACKLISTED, EXPIRED_CARD, USER_CANCELLED, RESTRICTED_CARD, FAIL_3DS, NOT_ENOUGH_FUNDS,
        INVALID_XRF_TOKEN, OPERATION_CANCELLED, AUTH_REJECT, TIMEOUT_NO_SUCCESS, TRANSACTION_NOT_PERMITTED,
        LIMIT_EXCEEDED, FAIL_PAYMENT_PARSING, UNEXPECTED
    }
}
