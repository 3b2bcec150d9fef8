/*
 * Fetches composite offer details and starts silent payments through the SDK component, adding
 * trace fallback, debug logging and error mapping. Each public method uses the given trace, or a
 * fresh one from paymentParamsProvider when it is null. Offer-detail failures, except plain
 * cancellation, pass through handleError, which rethrows PlusPayException and wraps anything else
 * in PlusPayUnexpectedException. Silent payment first checks that the offer's vendor is NATIVE and
 * records an operation on the trace if that check fails.
 */
package com.yandex.plus.pay.internal.feature.payment

import com.yandex.plus.core.paytrace.PlusPayOperation
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.exception.PlusPayException
import com.yandex.plus.pay.api.exception.PlusPayUnexpectedException
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.di.PlusSdkComponent
import com.yandex.plus.pay.internal.feature.offers.PlusPayOfferDetailsConfiguration
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import silentpayment.SilentPaymentSession
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable
import com.yandex.plus.core.analytics.logging.LogTag
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.paytrace.PaymentTrace

internal class PlusTarifficatorServiceInternalImpl(
    private val sdkComponent: PlusSdkComponent,
    private val logger: Logger,
    private val paymentParamsProvider: () -> PaymentTrace,
) : PlusTarifficatorService {

    @Suppress("SwallowedException")
    @Throws(PlusPayException::class)
    override suspend fun getCompositeOfferDetails(
        offer: PlusPayCompositeOffers.Offer,
        configuration: PlusPayOfferDetailsConfiguration,
        paymentTrace: PaymentTrace?
    ): PlusPayCompositeOfferDetails {
        val result = try {
            Result.success(
                sdkComponent
                    .getCompositeOfferDetailsInteractor()
                    .getCompositeOfferDetails(
                        offer,
                        configuration,
                        paymentTrace ?: paymentParamsProvider()
                    )
            )
        } catch (e: TimeoutCancellationException) {
            // This clause must stay before the CancellationException one:
            // TimeoutCancellationException is a subclass, so reordering would rethrow timeouts
            // instead of mapping them.
            Result.failure(e)
        } catch (e: CancellationException) {
            // Plain cancellation is propagated, only timeouts are treated as failures
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        // The failure branch never returns, because handleError has return type Nothing.
        return result.fold(
            onSuccess = { details ->
                logger.debug(LogTag.Pay.SDK, "$this.getCompositeOfferDetails($offer, $configuration) = $details")
                details
            },
            onFailure = { handleError(it) }
        )
    }

    @Throws(PlusPayException::class)
    override fun startSilentPayment(
        offer: PlusPayCompositeOffers.Offer,
        analyticsParams: PlusPayPaymentAnalyticsParams,
        purchaseSessionId: UUID,
        paymentTrace: PaymentTrace?
    ): SilentPaymentSession {
        // Resolved once, so the same trace receives the invalid-start operation and is passed to
        // the SDK.
        val paymentParams = paymentTrace ?: paymentParamsProvider.invoke()

        runCatching {
            // Takes the tariff offer's vendor when present, otherwise the first option offer's; an
            // offer with neither ends in an IllegalStateException from error.
            val vendor = offer.tariffOffer?.vendor
                ?: (offer.optionOffers.firstOrNull() ?: error("Offer must not be empty!")).vendor

            if (vendor != PlusPayCompositeOffers.Offer.Vendor.NATIVE) {
                error("Invalid vendor for silent payment! Must be ${PlusPayCompositeOffers.Offer.Vendor.NATIVE}")
            }
        }.onFailure {
            paymentParams.addOperation(
                InvalidSilentPaymentStartOperation(error = it)
            )
            // Rethrown after recording, so the SDK call below is never reached for an invalid
            // offer.
            throw it
        }

        return sdkComponent.startSilentPayment(offer, analyticsParams, purchaseSessionId, paymentParams).also {
            logger.debug(
                LogTag.Pay.SDK,
                "$this.startSilentPayment($offer, ${analyticsParams.toLogString()}, $purchaseSessionId) = $it"
            )
        }
    }

    @Suppress("ThrowsCount")
    private fun handleError(it: Throwable): Nothing {
        if (it is PlusPayException) {
            throw it
        } else {
            logger.error(LogTag.Pay.ERROR, "Unexpected error", it)
            throw PlusPayUnexpectedException(it)
        }
    }

    @Serializable
    @Parcelize
    class InvalidSilentPaymentStartOperation(
        @Contextual val error: Throwable,
    ) : PlusPayOperation
}
