/*
 * Starts a payment through the SDK component that matches the payment option, after checking that
 * the offer's vendor agrees with that option. Offer detail lookups go to the component's composite
 * offer details interactor, and the short form uses a configuration built from false. A missing
 * trace is replaced by one from the fallback provider. A validation failure is reported on the
 * trace as an InvalidPaymentStartOperation and rethrown, while a started session is written to the
 * payment log.
 */
package com.yandex.plus.pay.internal.feature.payment

import com.yandex.plus.core.paytrace.PlusPayOperation
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.internal.di.PlusSdkComponent
import com.yandex.plus.pay.internal.feature.offers.PlusPayOfferDetailsConfiguration
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import tarifficator.PlusPayTarifficatorService
import kotlinx.parcelize.Parcelize
import com.yandex.plus.core.analytics.logging.LogTag
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.paytrace.PaymentTrace
import java.util.UUID
import kotlinx.serialization.Contextual

internal class PlusTarifficatorServiceImpl(
    private val sdkComponent: PlusSdkComponent,
    private val logger: Logger,
    private val fallbackProvider: () -> PaymentTrace
) : PlusPayTarifficatorService {

    /**
     * Forwards to getCompositeOfferDetails with a configuration constructed from false and passes
     * the trace through unchanged.
     */
    override suspend fun getOfferDetails(offer: PlusPayCompositeOffers.Offer, trace: PaymentTrace): PlusPayCompositeOfferDetails =
        getCompositeOfferDetails(offer, PlusPayOfferDetailsConfiguration(false), trace)

    /**
     * Gets the interactor from the SDK component on every call and returns its result directly.
     */
    override suspend fun getCompositeOfferDetails(
        offer: PlusPayCompositeOffers.Offer,
        configuration: PlusPayOfferDetailsConfiguration,
        paymentTrace: PaymentTrace,
    ): PlusPayCompositeOfferDetails = sdkComponent.getCompositeOfferDetailsInteractor().getCompositeOfferDetails(offer, configuration, paymentTrace)


    override fun startPayment(
        paymentOption: PaymentOption,
        analyticsParams: PlusPayPaymentAnalyticsParams,
        purchaseSessionId: UUID,
        paymentTrace: PaymentTrace?
    ): SilentPaymentSession {
        // The fallback trace is requested only when the caller passes null, so the failure report
        // and the started session use the same trace.
        val trace = paymentTrace ?: fallbackProvider()
        // Validation runs inside runCatching so that any failure, including the empty-offer error,
        // can be reported on the trace before it propagates.
        val possibleException = runCatching {
            val offer = paymentOption.offer
            // Select first offer for non tariffOffer cases to validate the purchase option.
            val vendor = offer.tariffOffer?.vendor
                ?: (offer.optionOffers.firstOrNull() ?: error("Offer must not be empty!")).vendor
            // Example: a GooglePlay option whose tariff offer has vendor NATIVE expects
            // GOOGLE_PLAY, so check throws IllegalStateException. With no tariff offer, the first
            // option offer's vendor is compared instead.
            val expectedVendor = when (paymentOption) {
                is PaymentOption.GooglePlay -> PlusPayCompositeOffers.Offer.Vendor.GOOGLE_PLAY
                is PaymentOption.Native -> PlusPayCompositeOffers.Offer.Vendor.NATIVE
                is PaymentOption.MobileOperator -> PlusPayCompositeOffers.Offer.Vendor.MOBILE_OPERATOR
            }
            check(vendor == expectedVendor) { "Invalid vendor for payment request! Must be $expectedVendor" }
        }.exceptionOrNull()

        if (possibleException != null) {
            // The same exception is rethrown after reporting, so the caller sees the original
            // error and no session is started.
            trace.report(InvalidPaymentStartOperation(possibleException))
            throw possibleException
        }

        // Each branch passes the same offer, analytics params, session id and trace. Native also
        // passes its native params, and Google Play also requests synchronization of the types
        // from SyncType.all().
        return when (paymentOption) {
            is PaymentOption.Native -> sdkComponent.startNativePayment(
                offer = paymentOption.offer,
                nativePaymentParams = paymentOption.nativeParams,
                paymentAnalyticsParams = analyticsParams,
                purchaseSessionId = purchaseSessionId,
                trace = trace
            )
            is PaymentOption.GooglePlay -> sdkComponent.startGooglePlayPayment(
                offer = paymentOption.offer,
                paymentAnalyticsParams = analyticsParams,
                purchaseSessionId = purchaseSessionId,
                synchronize = SyncType.all(),
                trace = trace
            )
            is PaymentOption.MobileOperator -> sdkComponent.startMobileOperatorPayment(
                offer = paymentOption.offer,
                paymentAnalyticsParams = analyticsParams,
                purchaseSessionId = purchaseSessionId,
                trace = trace
            )
        }.also { paymentSession ->
            logger.log(
                LogTag.PAYMENT,
                "$this.startPayment($paymentOption, ${analyticsParams.logDescription()}, $purchaseSessionId) = $paymentSession"
            )
        }
    }

    /**
     * A trace operation that carries the validation failure. The throwable is marked Contextual,
     * so serializing it relies on a contextual serializer registered at runtime.
     */
    @Parcelize
    @kotlinx.serialization.Serializable
    class InvalidPaymentStartOperation(
        @Contextual
        val error: Throwable,
    ) : PlusPayOperation
}
