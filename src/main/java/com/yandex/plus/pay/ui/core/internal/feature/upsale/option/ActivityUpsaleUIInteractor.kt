/*
 * Fetches an upsale offer in the background and runs its payment through an activity-result flow.
 * prepare starts a deferred fetch on a scope this instance owns, and getUpsaleData awaits that
 * fetch and then resolves the offer's purchase option. startUpsalePayment returns a flow that
 * reports the start and then the outcome of one payment. cancel stops pending work and drops the
 * deferred, so getUpsaleData returns null until prepare is called again.
 */
package com.yandex.plus.pay.ui.core.internal.feature.upsale.option

import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.config.PlusPayPaymentParams
import com.yandex.plus.pay.api.model.PlusPayOffers.PlusPayOffer
import com.yandex.plus.pay.api.model.PlusPaySubscriptionUpsale
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.internal.feature.payment.option.PaymentResultInternal
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import com.yandex.plus.pay.ui.core.internal.utils.PaymentActivityResultManager
import com.yandex.plus.pay.PlusPay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import upsale.UpsaleData
import upsale.UpsaleUIInteractor
import upsale.UpsalePaymentEvent
import com.yandex.plus.core.analytics.logging.Logger
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher

internal class ActivityUpsaleUIInteractor(
    private val plusPay: PlusPay,
    private val activityResultManager: PaymentActivityResultManager,
    private val logger: Logger,
    dispatcher: CoroutineDispatcher,
) : UpsaleUIInteractor {

    /**
     * cancel() cancels only this job's children, so the scope stays active for later prepare
     * calls.
     */
    private val parentJob = Job()
    private val scope = CoroutineScope(parentJob + dispatcher)
    /**
     * Null before prepare and after cancel. A second prepare replaces the reference without
     * cancelling the earlier fetch.
     */
    private var upsaleJob: Deferred<PlusPaySubscriptionUpsale?>? = null

    override fun prepare(purchaseOption: PlusPayOffer.PurchaseOption) {
        logger.debug(PayUILogTag.UPSALE, "Start preparing upsale")
        // async starts at once, so the fetch runs while the caller continues. Failures become null
        // rather than an exception.
        upsaleJob = scope.async {
            // Timeouts are reported as failures, other cancellations propagate.
            val result = try {
                Result.success(plusPay.upsaleRepository.getUpsale(purchaseOption))
            } catch (e: TimeoutCancellationException) {
                Result.failure(e)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
            result
                .onFailure { logger.debug(PayUILogTag.UPSALE, throwable = it) }
                .getOrNull()
        }
    }

    override fun startUpsalePayment(
        upsaleOption: PlusPayOffer.PurchaseOption,
        sessionId: UUID,
        params: PlusPayPaymentAnalyticsParams?,
        configuration: PlusPayUIPaymentConfiguration?,
        paymentMethodId: String?,
    ): Flow<UpsalePaymentEvent> {
        val paymentParams = PlusPayPaymentParams(upsaleOption, sessionId)
        logger.debug(PayUILogTag.UPSALE, "Start upsale payment")

        // The flow is cold, so nothing happens until it is collected. Each collection emits
        // Started and launches a separate payment.
        return flow {
            emit(UpsalePaymentEvent.Started(paymentParams))

            // Suspends until the payment activity reports its result.
            val result = activityResultManager.startPayment(
                upsaleOption,
                sessionId,
                params,
                configuration.withPaymentMethodId(paymentMethodId),
            )
            logger.debug(PayUILogTag.UPSALE, "Upsale payment result: $result")

            // Each internal result maps to the event of the same kind, carrying the same
            // paymentParams as Started.
            val event = when (result) {
                is PaymentResultInternal.Success -> {
                    UpsalePaymentEvent.Success(result.paymentType, paymentParams)
                }

                is PaymentResultInternal.Error -> {
                    UpsalePaymentEvent.Error(result.paymentType, paymentParams, result.exception)
                }

                is PaymentResultInternal.Cancel -> {
                    UpsalePaymentEvent.Cancel(result.paymentType, paymentParams)
                }
            }
            emit(event)
        }
    }

    override suspend fun getUpsaleData(): UpsaleData? {
        // Awaiting a deferred that cancel() has cancelled throws CancellationException instead of
        // returning null.
        val upsale = upsaleJob?.await()
        var result: UpsaleData? = null
        if (upsale != null) {
            // Timeouts are reported as failures, other cancellations propagate.
            val offerResult = try {
                Result.success(plusPay.getPurchaseOption(upsale.optionId, upsale.target))
            } catch (e: TimeoutCancellationException) {
                Result.failure(e)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
            // The option stays null if the lookup failed or no returned option has the upsale's
            // optionId, and then the result stays null.
            val option = offerResult
                .onFailure { logger.debug(PayUILogTag.UPSALE, throwable = it) }
                .getOrNull()
                ?.purchaseOptions
                ?.firstOrNull { it.id == upsale.optionId }

            if (option != null) {
                result = UpsaleData(upsale, option)
            }
        }
        logger.debug(PayUILogTag.UPSALE, "Get upsale data: $result")

        return result
    }

    override fun cancel() {
        logger.debug(PayUILogTag.UPSALE, "Upsale flow is cancelled")
        parentJob.cancelChildren()
        upsaleJob = null
    }
}
