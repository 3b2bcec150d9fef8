/*
 * Runs a checkout flow for a composite offer. `prepare` stores the offer, session, analytics
 * params and UI configuration. It then loads the offer details and the mailing-ads agreement in
 * parallel and publishes either a `Main` screen or an `Error` screen together with an error
 * result. `startPayment` reads the stored values, so it only works after `prepare` has stored them
 * and the details have loaded. It hands payment to `activityResultManager`, publishes the outcome
 * on `results` and may switch the screen to `Exit`. `release` cancels the shared scope, which
 * stops any work still in flight.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite

import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.api.exception.PlusPayNetworkException
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers.Offer
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers.Offer.Vendor
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.internal.model.PlusPayMailingAdsAgreement
import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason
import com.yandex.plus.pay.ui.core.api.ScreenToSkip
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentResultInternal
import com.yandex.plus.pay.ui.core.internal.utils.PaymentActivityResultManager
import checkout.TarifficatorCheckoutCoordinator
import com.yandex.plus.pay.internal.PlusPayInternal
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import com.yandex.plus.core.paytrace.PaymentTrace
import paytrace.TraceProvider
import java.util.UUID
import java.util.concurrent.CancellationException

internal class TarifficatorCheckoutCoordinatorImpl(
    private val plusPayInternal: PlusPayInternal,
    private val activityResultManager: PaymentActivityResultManager,
    mainDispatcher: CoroutineDispatcher,
    private val ioDispatcher: CoroutineDispatcher,
) : TarifficatorCheckoutCoordinator {

    /**
     * Filled by `prepare`; `offerDetails` is set only once loading succeeds, so `requirePrepared`
     * in `startPayment` throws while it is still null.
     */
    private var offer: Offer? = null
    private var offerDetails: PlusPayCompositeOfferDetails? = null
    private var sessionId: UUID? = null
    private var paymentAnalyticsParams: PlusPayPaymentAnalyticsParams? = null
    private var paymentConfiguration: PlusPayUIPaymentConfiguration? = null

    /**
     * Starts at `Loading` and later moves to `Main`, `Error` or `Exit`; as a `StateFlow`, new
     * collectors see only the latest screen.
     */
    private val _screens = MutableStateFlow<TarifficatorCheckoutScreen>(TarifficatorCheckoutScreen.Loading)
    override val screens: StateFlow<TarifficatorCheckoutScreen> = _screens.asStateFlow()

    /**
     * Stays null until a load error or a payment outcome is published.
     */
    private val _results = MutableStateFlow<TarifficatorPaymentResultInternal?>(null)
    override val results: StateFlow<TarifficatorPaymentResultInternal?> = _results.asStateFlow()

    /**
     * Runs on the main dispatcher, so `startPayment` runs there; `prepare` moves its loading onto
     * `ioDispatcher`.
     */
    private val scope = CoroutineScope(mainDispatcher)

    override fun prepare(
        offer: Offer,
        sessionId: UUID,
        paymentAnalyticsParams: PlusPayPaymentAnalyticsParams,
        paymentConfiguration: PlusPayUIPaymentConfiguration,
        trace: PaymentTrace,
    ) {
        this.offer = offer
        this.sessionId = sessionId
        this.paymentAnalyticsParams = paymentAnalyticsParams
        this.paymentConfiguration = paymentConfiguration

        // Both loads run as concurrent children, and both are awaited before anything is
        // published, so `Main` always carries the details and the agreements together.
        scope.launch(ioDispatcher) {
            val getOfferDetailsDeferred = async {
                loadOfferDetails(
                    offer = offer,
                    uuid = sessionId,
                    configuration = paymentConfiguration,
                    trace = trace,
                )
            }
            val getMailingAdsAgreementDeferred = async {
                plusPayInternal.mailingAdsAgreementService.load()
            }

            val offerDetails = getOfferDetailsDeferred.await()
            val mailingAdsAgreement = getMailingAdsAgreementDeferred.await()

            // A null here means `loadOfferDetails` has already published `Error` and an error
            // result, so nothing more is done.
            if (offerDetails != null) {
                this@TarifficatorCheckoutCoordinatorImpl.offerDetails = offerDetails
                _screens.value = TarifficatorCheckoutScreen.Main(
                    offerDetails = offerDetails,
                    paymentParams = TarifficatorPaymentParams(
                        offer = offer,
                        sessionId = sessionId,
                    ),
                    paymentType = resolvePaymentType(offer, paymentConfiguration.paymentMethodId),
                    agreements = mailingAdsAgreement,
                )
            }
        }
    }

    private suspend fun loadOfferDetails(
        offer: Offer,
        uuid: UUID,
        configuration: PlusPayUIPaymentConfiguration,
        trace: PaymentTrace,
    ): PlusPayCompositeOfferDetails? {
        return try {
            plusPayInternal.tarifficatorService.getOfferDetails(offer, trace = trace)
        } catch (e: TimeoutCancellationException) {
            _results.value = createErrorResult(e, offer, uuid, configuration, trace)
            _screens.value = TarifficatorCheckoutScreen.Error
            null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            _results.value = createErrorResult(e, offer, uuid, configuration, trace)
            _screens.value = TarifficatorCheckoutScreen.Error
            null
        }
    }

    /**
     * A `PlusPayNetworkException` maps to the `Connection` reason and any other error maps to
     * `Unexpected`. `screenSkipped` is true when the configuration lists `ScreenToSkip.ERROR`.
     */
    private suspend fun createErrorResult(
        error: Throwable,
        offer: Offer,
        uuid: UUID,
        configuration: PlusPayUIPaymentConfiguration,
        trace: PaymentTrace,
    ): TarifficatorPaymentResultInternal.Error {
        val paymentType = resolvePaymentType(offer, configuration.paymentMethodId)
        return TarifficatorPaymentResultInternal.Error(
            offer = offer,
            paymentType = paymentType,
            paymentParams = TarifficatorPaymentParams(
                offer = offer,
                sessionId = uuid,
            ),
            traceItems = trace.getItems(),
            screenSkipped = configuration.screensToSkip.contains(ScreenToSkip.ERROR),
            reason = when (error) {
                is PlusPayNetworkException -> PlusPaymentFlowErrorReason.Connection
                else -> PlusPaymentFlowErrorReason.Unexpected
            },
        )
    }

    private fun resolvePaymentType(
        offer: Offer,
        paymentMethodId: String?,
    ): PlusPayPaymentType? {
        // Takes the vendor of the tariff offer, or else the vendor of the first option offer, and
        // returns null when neither exists. For example, with no tariff and a first option whose
        // vendor is `NATIVE`, the result is `Native(paymentMethodId)`.
        val vendor = offer.tariffOffer?.vendor ?: offer.optionOffers.firstOrNull()?.vendor ?: return null
        return when (vendor) {
            Vendor.GOOGLE_PLAY -> PlusPayPaymentType.InApp
            Vendor.NATIVE -> PlusPayPaymentType.Native(paymentMethodId)
            // These vendors have no payment type here, so the params and results built from them
            // carry a null `paymentType`.
            Vendor.MOBILE_OPERATOR, Vendor.PARTNER, Vendor.UNKNOWN -> null
        }
    }

    /**
     * Throws `IllegalArgumentException` with the message below when the value has not been stored
     * yet.
     */
    private fun <T> requirePrepared(value: T?): T {
        return requireNotNull(value) { "Need to call prepare() before" }
    }

    /**
     * After cancellation the scope stays cancelled, so later calls to `prepare` or `startPayment`
     * launch nothing.
     */
    override fun release() {
        scope.cancel()
    }

    override fun startPayment(
        agreement: PlusPayMailingAdsAgreement?,
        trace: PaymentTrace,
    ) {
        // Every prepared value is read when the coroutine runs rather than when it is launched.
        scope.launch {
            val result = activityResultManager.startPayment(
                parentOffer = requirePrepared(offer),
                selectedUpsellOffer = requirePrepared(offer),
                selectedUpsellOfferDetails = requirePrepared(offerDetails),
                paymentMethodId = requirePrepared(sessionId),
                analyticsParameters = requirePrepared(paymentAnalyticsParams),
                paymentUiConfiguration = requirePrepared(paymentConfiguration),
                isClosable = true,
                traceItems = trace.getItems(),
            )

            // The result is published before the agreement is saved, and the agreement is saved
            // only after a success.
            _results.value = result
            if (result is TarifficatorPaymentResultInternal.Success) {
                plusPayInternal.mailingAdsAgreementService.save(agreement)
            }

            (result as? TraceProvider)?.traceItems?.let { trace.setItems(it) }

            // Leave checkout after a success, or after any result for an upsale offer.
            val needExit = result is TarifficatorPaymentResultInternal.Success ||
                result.paymentParams?.offer?.isUpsale == true

            // When the result is not a success and the offer is not an upsale, the screen is left
            // unchanged.
            if (needExit) {
                _screens.value = TarifficatorCheckoutScreen.Exit
            }
        }
    }

    /**
     * Only switches the screen to `Exit`; the scope stays active until `release` is called.
     */
    override fun close() {
        _screens.value = TarifficatorCheckoutScreen.Exit
    }
}
