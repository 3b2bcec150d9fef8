/*
 * Runs a single native purchase as a flow that starts as soon as the session is built and is
 * shared as a StateFlow. Before any state is produced, collection waits for experiments to be
 * ready. startPayment then reports the start and calls the payment interactor, passing an emitter
 * that turns 3-D Secure steps into states, and finally emits Success or Error. Every state is
 * logged, and terminal states reset the cache. When the flow ends, the session's own scope is
 * cancelled, so the session lives for one payment only.
 */
package com.yandex.plus.pay.internal.feature.native_

import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.OrderStatus
import com.yandex.plus.pay.api.model.PlusPayOffers
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.internal.log.PayCoreLogTag
import analytics.InternalAnalytics
import com.yandex.plus.pay.api.exception.PlusPayException
import com.yandex.plus.pay.api.exception.PlusPayUnexpectedException
import nativesession.NativePaymentSession
import nativesession.NativePaymentState as PaymentState
import com.yandex.plus.core.analytics.logging.Logger
import cache.ResetCacheInteractor
import experiments.ExperimentsManager
import flow.FlowContainer
import com.yandex.plus.core.paytrace.PaymentTrace
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn

internal class NativePaymentSessionImpl(
    private val purchaseOption: PlusPayOffers.PlusPayOffer.PurchaseOption,
    private val paymentMethodId: String,
    private val analyticsParams: PlusPayPaymentAnalyticsParams,
    purchaseSessionId: UUID,
    private val syncTypes: Set<SyncType>,
    private val paymentInteractor: DefaultNativePaymentInteractor,
    private val resetCacheInteractor: ResetCacheInteractor,
    private val logger: Logger,
    private val internalAnalytics: InternalAnalytics,
    private val experimentsManager: ExperimentsManager,
    private val sessionParams: PaymentTrace,
    ioDispatcher: CoroutineDispatcher,
) : NativePaymentSession {

    /**
     * Uppercased once, so every analytics event in this session carries the id in the same form.
     */
    private val purchaseSessionIdUpper = purchaseSessionId.toString().uppercase()

    /**
     * SupervisorJob stops one failing child from cancelling the scope. The scope itself is
     * cancelled from onCompletion once the payment flow ends.
     */
    private val coroutineScope = CoroutineScope(ioDispatcher + SupervisorJob())

    /**
     * Because sharing is Eager, the purchase begins when the object is built, even with no
     * subscriber. Until the first emission, readers see Waiting.
     */
    private val stateFlow = flow {
        startPayment(this)
    }.onStart {
        experimentsManager.awaitReady()
    }.onEach { state ->
        if (state is PaymentState.Success || state is PaymentState.Error) {
            // Only Success and Error clear the cache. Waiting, Confirmation3ds and SyncWaiting
            // pass through unchanged.
            resetCacheInteractor.resetCache()
        }
        // This when is an expression, so it must cover every state, and adding a state needs a new
        // branch here.
        val stateString = when (state) {
            is PaymentState.Waiting -> "Waiting"
            is PaymentState.Confirmation3ds -> "Confirmation3ds(" +
                "invoiceId=${state.invoiceId}, redirectUrl=${state.redirectUrl})"
            is PaymentState.SyncWaiting -> "SyncWaiting(invoiceId=${state.invoiceId})"
            is PaymentState.Success -> "Success(invoiceId=${state.invoiceId})"
            is PaymentState.Error -> "Error(invoiceId=${state.invoiceId}, error=${state.error})"
        }
        logger.log(PayCoreLogTag.NATIVE_PAYMENT, "Collect native payment state: $stateString")
    }.onCompletion {
        // Runs whether the flow ends normally or by exception. Cancelling the scope also stops the
        // stateIn coroutine, and the StateFlow keeps its last value.
        coroutineScope.cancel()
    }.stateIn(
        scope = coroutineScope,
        started = SharingStarted.Eagerly,
        initialValue = PaymentState.Waiting
    )

    override val state: StateFlow<PaymentState> = stateFlow

    /**
     * All states, including the interim 3-D Secure ones, are emitted through this one collector
     * from the flow's own coroutine.
     */
    private suspend fun startPayment(flowCollector: FlowCollector<PaymentState>) {
        internalAnalytics.reportPaymentStarted(
            offerId = purchaseOption.id,
            purchaseSessionId = purchaseSessionIdUpper,
        )
        try {
            val order = paymentInteractor.buy(
                purchaseOption = purchaseOption,
                buyingParams = analyticsParams,
                paymentMethodId = paymentMethodId,
                flowContainer = PaymentStateEmitter(flowCollector),
                requiredSyncTypesForSuccess = syncTypes,
                paymentTrace = sessionParams,
            )
            val state = when (val status = order.status) {
                is OrderStatus.Success -> {
                    // On success a missing invoice id becomes an empty string, while the Error
                    // branch keeps it null.
                    val invoiceId = order.invoiceId.orEmpty()
                    onPaymentSucceeded(invoiceId)

                    PaymentState.Success(invoiceId)
                }
                is OrderStatus.Error -> PaymentState.Error(
                    invoiceId = order.invoiceId,
                    error = status.exception,
                )
            }
            flowCollector.emit(state)
        } catch (e: TimeoutCancellationException) {
            flowCollector.emit(PaymentState.Error(null, e as? PlusPayException ?: PlusPayUnexpectedException(e)))
        } catch (e: CancellationException) {
            // Other cancellations are rethrown, so stopping the scope is never reported as a
            // payment error.
            throw e
        } catch (e: Throwable) {
            // Any other failure ends as Error with no invoice id. Failures that are not
            // PlusPayException are wrapped in PlusPayUnexpectedException.
            flowCollector.emit(PaymentState.Error(null, e as? PlusPayException ?: PlusPayUnexpectedException(e)))
        }
    }

    /**
     * Called only for Success status, before the Success state is emitted.
     */
    private fun onPaymentSucceeded(invoiceId: String) {
        internalAnalytics.reportPaymentSuccess(
            offerId = purchaseOption.id,
            invoiceId = invoiceId,
            purchaseSessionId = purchaseSessionIdUpper,
        )
        internalAnalytics.reportPurchase(
            purchaseOption = purchaseOption,
            analyticsParams = analyticsParams,
        )
    }

    /**
     * Handed to the interactor as its FlowContainer, it writes into the same collector that
     * startPayment uses for the final state.
     */
    private inner class PaymentStateEmitter(
        private val collector: FlowCollector<PaymentState>,
    ) : FlowContainer {
        // The 3-D Secure page's end leaves the payment waiting for the subscription's sync.
        override suspend fun hide3dsStep(invoiceId: String) {
            collector.emit(PaymentState.SyncWaiting(invoiceId))
        }

        /**
         * Exposes the 3-D Secure page url to subscribers together with the invoice it belongs to.
         */
        override suspend fun show3dsStep(invoiceId: String, url: String) {
            collector.emit(PaymentState.Confirmation3ds(invoiceId, url))
        }
    }
}
