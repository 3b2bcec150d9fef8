/*
 * Connects the upsale step of the payment UI to an activity-based payment screen. prepareUpsale
 * stores an offer, getUpsale fetches the upsale for it, and cancel clears it, so getUpsale returns
 * null unless prepareUpsale ran after the last cancel. startUpsalePayment returns a cold flow that
 * emits a start action, then runs the payment through the activity result manager and ends with
 * one action mapped from its result.
 */
package com.yandex.plus.pay.ui.core.internal.feature.upsale.composite

import upsale.TarifficatorPaymentAction
import upsale.UpsaleInteractor

import com.yandex.plus.pay.internal.PlusPayInternal
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.api.model.PlusPayCompositeUpsale
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentResultInternal
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import com.yandex.plus.pay.ui.core.internal.utils.PaymentActivityResultManager

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import com.yandex.plus.core.analytics.logging.Logger

import com.yandex.plus.core.paytrace.PaymentTrace
import paytrace.TraceProvider

import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException

internal class ActivityTarifficatorUpsaleUIInteractor(
    private val plusPay: PlusPayInternal,
    private val activityResultManager: PaymentActivityResultManager,
    private val logger: Logger,
) : UpsaleInteractor {

    /**
     * The only state shared between calls. prepareUpsale sets it, cancel clears it, and getUpsale
     * reads it.
     */
    private var pendingOffer: PlusPayCompositeOffers.Offer? = null

    override fun prepareUpsale(offer: PlusPayCompositeOffers.Offer) {
        logger.log(PayUILogTag.UPSALE, "Start preparing upsale")
        // This replaces any earlier offer, so getUpsale only ever uses the most recent one.
        pendingOffer = offer
    }

    override suspend fun getUpsale(): PlusPayCompositeUpsale? {
        // With no prepared offer, no fetch happens and the caller gets null.
        val offer = pendingOffer ?: return null

        // Timeouts are treated as failures; any other cancellation is propagated
        val result = try {
            Result.success(plusPay.upsaleService.fetchUpsale(offer))
        } catch (e: TimeoutCancellationException) {
            // TimeoutCancellationException is a subclass of CancellationException, so this catch
            // must stay before the general one, or timeouts would be rethrown.
            Result.failure(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        // Failures are logged and then become null, so callers cannot tell a failed fetch from
        // having no upsale.
        result.exceptionOrNull()?.let { logger.log(PayUILogTag.UPSALE, throwable = it) }
        return result.getOrNull()
    }

    override fun startUpsalePayment(
        offer: PlusPayCompositeOffers.Offer,
        originalOffer: PlusPayCompositeOffers.Offer?,
        originalOfferDetails: PlusPayCompositeOfferDetails?,
        sessionId: UUID,
        analyticsParams: PlusPayPaymentAnalyticsParams,
        paymentConfiguration: PlusPayUIPaymentConfiguration,
        paymentMethodId: String?,
        trace: PaymentTrace
    ): Flow<TarifficatorPaymentAction> {
        // The same params object goes into every action this flow emits, so the start action and
        // the final action share one session id.
        val paymentParams = TarifficatorPaymentParams(offer, sessionId)

        logger.log(PayUILogTag.UPSALE, "Start upsale payment")
        // The flow is cold. Nothing runs until it is collected, and each new collection starts
        // another payment.
        return flow {
            emit(TarifficatorPaymentAction.StartPayment(paymentParams))

            val payConfig = paymentConfiguration.copy(paymentMethodId = paymentMethodId)
            // If originalOffer or originalOfferDetails is null, requireNotNull throws inside the
            // flow, after StartPayment has already been emitted.
            val result = activityResultManager.startPayment(
                parentOffer = requireNotNull(originalOffer),
                selectedUpsellOffer = offer,
                selectedUpsellOfferDetails = requireNotNull(originalOfferDetails),
                paymentMethodId = sessionId,
                analyticsParameters = analyticsParams,
                paymentUiConfiguration = payConfig,
                isClosable = true,
                traceItems = trace.getItems(),
            ).also {
                logger.log(PayUILogTag.UPSALE, "Upsale payment result: $it")
            }
            (result as? TraceProvider)?.traceItems
                ?.let(trace::setItems)

            // Before this mapping, a result that implements TraceProvider has its trace items
            // copied back into trace.
            val action = when (result) {
                is TarifficatorPaymentResultInternal.Success -> {
                    TarifficatorPaymentAction.PaymentSucceeded(
                        paymentType = result.paymentType,
                        paymentParams = paymentParams
                    )
                }

                is TarifficatorPaymentResultInternal.Error -> {
                    TarifficatorPaymentAction.PaymentFailed(
                        paymentType = result.paymentType!!,
                        paymentParams = paymentParams,
                        errorReason = result.reason
                    )
                }

                is TarifficatorPaymentResultInternal.Cancel,
                is TarifficatorPaymentResultInternal.CancelWithoutData -> {
                    // Only Cancel carries a payment type, so CancelWithoutData maps to a cancelled
                    // action with a null paymentType.
                    TarifficatorPaymentAction.PaymentCancelled(
                        paymentType = (result as? TarifficatorPaymentResultInternal.Cancel)?.paymentType,
                        paymentParams = paymentParams
                    )
                }
            }
            // A full collection emits exactly two actions: StartPayment and then one of succeeded,
            // failed or cancelled.
            emit(action)
        }
    }

    override fun cancel() {
        logger.log(PayUILogTag.UPSALE, "Upsale flow is cancelled")
        // After this, getUpsale returns null until prepareUpsale is called again.
        pendingOffer = null
    }
}
