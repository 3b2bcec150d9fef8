/*
 * Runs one native purchase of a single purchase option and publishes its progress as
 * NativePaymentEvent values. start() creates a fresh event flow and a scope on the IO dispatcher
 * under a lock, then launches startBuy. startBuy emits a start event, waits for experiments and
 * calls the payment interactor, which reports 3-DS and submit steps through an inner callback into
 * the same flow. A successful order resets caches and reports analytics before its success event,
 * and a failed one emits an error event. Both outcomes, like release(), end in clearPayment, which
 * cancels the scope, closes the flow and allows start() again.
 */
package com.yandex.plus.pay.internal.feature.native_

import analytics.InternalAnalytics
import cache.ResetCacheInteractor
import com.yandex.plus.home.common.utils.flow.ColdFlow
import com.yandex.plus.home.common.utils.flow.asFlow
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.config.PlusPayPaymentParams
import com.yandex.plus.pay.api.exception.PlusPayException
import com.yandex.plus.pay.api.model.OrderStatus
import com.yandex.plus.pay.api.model.PlusPayOffers
import com.yandex.plus.pay.api.model.PlusPayPaymentOrder
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.internal.log.PayCoreLogTag
import experiments.ExperimentsManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.PayLogger
import com.yandex.plus.core.analytics.logging.LogTag
import paycontroller.NativePaymentController
import paycontroller.NativePaymentEvent
import threeds.ThreeDsCallback
import java.util.UUID
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The purchase session id is not kept as a field; it is only folded into paymentParams.
 */
internal class DefaultNativePaymentController(
    private val purchaseOption: PlusPayOffers.PlusPayOffer.PurchaseOption,
    private val paymentMethodId: String,
    private val analyticsParams: PlusPayPaymentAnalyticsParams?,
    purchaseSessionId: UUID,
    private val syncTypes: Set<SyncType>,
    private val paymentInteractor: DefaultNativePaymentInteractor,
    private val resetCacheInteractor: ResetCacheInteractor,
    private val logger: PayLogger,
    private val internalAnalytics: InternalAnalytics,
    private val experimentsManager: ExperimentsManager,
    private val mainDispatcher: CoroutineDispatcher,
    private val ioDispatcher: CoroutineDispatcher,
) : NativePaymentController {

    /**
     * Recreated on every start() and set to null by clearPayment; success handling launches its
     * follow-up work here, so after a release that work no longer runs.
     */
    @Volatile
    private var scope: CoroutineScope? = null

    /**
     * Guards against a second buy; only clearPayment sets it back to false.
     */
    @Volatile
    private var started: Boolean = false

    /**
     * After clearPayment the flow stays assigned but closed, and the next start() replaces it;
     * emitEvent reads it without the lock, which is why it is volatile.
     */
    @Volatile
    private var flow: ColdFlow<NativePaymentEvent>? = null

    /**
     * Serializes start(), clearPayment, observeEvents and the launch in handlePaymentSuccess, so
     * none of them sees a half-created or half-cleared scope and flow pair.
     */
    private val lock = ReentrantLock()

    /**
     * Built once, so every event of this controller carries the same params instance.
     */
    private val paymentParams: PlusPayPaymentParams =
        PlusPayPaymentParams(purchaseOption = purchaseOption, purchaseSessionId = purchaseSessionId)

    /**
     * Created on first use by the pay call; as an inner class it emits into the controller's
     * current flow.
     */
    private val controllerBuyCallback by lazy { PaymentThreeDsCallback() }

    init {
        logger.debug(
            tag = PayCoreLogTag.NATIVE_PAYMENT,
            message = "Create NativePaymentController. option = $purchaseOption, " +
                "paymentMethodId = $paymentMethodId, " +
                "analyticsParameters = $analyticsParams, " +
                "syncTypes = $syncTypes",
        )
    }

    override fun start() {
        logger.debug(tag = LogTag.Common.SDK, message = "$this.start()")
        logger.debug(
            tag = PayCoreLogTag.NATIVE_PAYMENT,
            message = "Start native payment controller",
        )
        // The check and the set happen under one lock, so concurrent start() calls launch at most
        // one buy. The flow is assigned before the launch so the first event from startBuy has a
        // target.
        lock.withLock {
            if (!started) {
                started = true
                flow = ColdFlow()
                scope = CoroutineScope(ioDispatcher).apply {
                    launch {
                        startBuy()
                    }
                }
            } else {
                // A repeated start() changes nothing; the running flow and scope stay as they are.
                logger.debug(
                    tag = PayCoreLogTag.NATIVE_PAYMENT,
                    message = "Controller already started. Need call nativePaymentController.release()",
                )
            }
        }
    }

    override fun release() {
        logger.debug(tag = LogTag.Common.SDK, message = "$this.release()")
        logger.debug(
            tag = PayCoreLogTag.NATIVE_PAYMENT,
            message = "Release native payment controller",
        )
        // Shares clearPayment with the success and error paths, and the started check makes
        // repeated calls harmless.
        clearPayment()
    }

    override fun observeEvents(): Flow<NativePaymentEvent> {
        return lock.withLock {
            val flow = flow
            // Before the first start() there is no flow, so an empty flow is returned.
            if (flow != null) flow.asFlow() else emptyFlow()
        }
    }

    private suspend fun startBuy() {
        logger.info(tag = PayCoreLogTag.NATIVE_PAYMENT, message = "Payment started")
        internalAnalytics.reportPaymentStarted(
            targetOfferKey = purchaseOption.id,
            purchaseSessionId = paymentParams.sessionId(),
        )
        // Emitted before waiting on experiments, so observers see the start right away.
        emitEvent(
            NativePaymentEvent.PaymentStart(
                params = paymentParams,
                paymentMethodId = paymentMethodId,
            )
        )
        // Payment waits until experiments are loaded
        experimentsManager.awaitExperiments()
        try {
            val order = paymentInteractor.pay(
                purchaseOption = purchaseOption,
                analyticsParams = analyticsParams,
                paymentMethodId = paymentMethodId,
                callback = controllerBuyCallback,
                syncTypes = syncTypes,
            )
            when (val status = order.status) {
                is OrderStatus.Success -> {
                    // On success a missing invoice id becomes an empty string, while the error
                    // path passes it on as null.
                    handlePaymentSuccess(invoiceId = order.invoiceId.orEmpty())
                }
                is OrderStatus.Error -> {
                    handlePaymentError(error = status.exception, invoiceId = order.invoiceId)
                }
            }
        } catch (e: PlusPayException) {
            // Failures thrown by pay itself carry no order, so the error event has no invoice id.
            handlePaymentError(error = e, invoiceId = null)
        }
    }

    private fun handlePaymentError(
        error: PlusPayException,
        invoiceId: String?,
    ) {
        logger.error(
            PayCoreLogTag.NATIVE_PAYMENT,
            "Payment error. InvoiceId=$invoiceId",
            error,
        )
        emitEvent(
            NativePaymentEvent.PaymentError(
                params = paymentParams,
                paymentMethodId = paymentMethodId,
                invoiceId = invoiceId,
                error = error,
            )
        )
        // Runs after the emit so the error event reaches the flow before it is closed.
        clearPayment()
    }

    private fun handlePaymentSuccess(invoiceId: String) {
        logger.debug(tag = PayCoreLogTag.NATIVE_PAYMENT, message = "Payment success. InvoiceId=$invoiceId")
        // The launch is done under the lock so the scope cannot be cleared between the null check
        // and the launch; if it is already null, nothing further happens and no success event is
        // emitted.
        lock.withLock {
            scope?.launch(ioDispatcher) {
                // The cache reset runs before analytics and the success event, so observers get
                // the event only once this call has returned.
                resetCacheInteractor.reset()
                // Analytics are reported on the main dispatcher; the coroutine then returns to the
                // IO dispatcher to emit the event.
                withContext(mainDispatcher) {
                    internalAnalytics.reportPaymentSucceeded(
                        targetOfferKey = purchaseOption.id,
                        invoiceId = invoiceId,
                        purchaseSessionId = paymentParams.sessionId(),
                    )
                    internalAnalytics.reportOfferPurchased(purchaseOption, analyticsParams)
                }
                emitEvent(
                    NativePaymentEvent.PaymentSuccess(
                        params = paymentParams,
                        paymentMethodId = paymentMethodId,
                        invoiceId = invoiceId,
                    )
                )
                // Cancels the scope that this coroutine runs in; as the last step, nothing after
                // it is lost.
                clearPayment()
            }
        }
    }

    private fun clearPayment() {
        logger.debug(tag = PayCoreLogTag.NATIVE_PAYMENT, message = "Payment released")
        lock.withLock {
            // When nothing is running this does nothing, so calls from release() and from the end
            // of a payment may both happen.
            if (started) {
                // A failure while cancelling is swallowed so the flow is still closed and the
                // state still reset.
                kotlin.runCatching {
                    scope?.cancel()
                }
                flow?.close()
                // The scope is dropped but the closed flow is kept, so observeEvents still returns
                // it until the next start().
                scope = null
                started = false
            }
        }
    }

    private fun emitEvent(event: NativePaymentEvent) {
        // Events that were not emitted are not logged
        if (flow?.tryEmit(event) == true) {
            // The when is an expression with no else, so each new NativePaymentEvent subtype needs
            // a branch here; for example, a Show3ds event is logged as Show3ds(params, method id).
            val prettyPayload: String = when (event) {
                is NativePaymentEvent.PaymentStart ->
                    "PaymentStart(${event.paymentParams()}, ${event.methodId()})"
                is NativePaymentEvent.PaymentSubmitSuccess ->
                    "PaymentSubmitSuccess(${event.paymentParams()}, ${event.methodId()})"
                is NativePaymentEvent.Show3ds ->
                    "Show3ds(${event.paymentParams()}, ${event.methodId()})"
                is NativePaymentEvent.Hide3ds ->
                    "Hide3ds(${event.paymentParams()}, ${event.methodId()})"
                is NativePaymentEvent.PaymentSuccess ->
                    "PaymentSuccess(${event.paymentParams()}, ${event.methodId()}, ${event.invoiceId})"
                is NativePaymentEvent.PaymentError ->
                    "PaymentError(${event.paymentParams()}, ${event.methodId()}, ${event.invoiceId}, ${event.error})"
            }
            logger.debug(tag = LogTag.Common.SDK, message = "PlusPayNativePaymentEvent.$prettyPayload")
        }
    }

    /**
     * Its methods are invoked through the payment interactor during pay, and each turns a step
     * into an event with the same params and method id.
     */
    private inner class PaymentThreeDsCallback : ThreeDsCallback {
        override fun show3ds(redirectUrl: String) {
            logger.debug(
                tag = PayCoreLogTag.NATIVE_PAYMENT,
                message = "Show 3ds: redirectUrl=$redirectUrl",
            )
            emitEvent(
                NativePaymentEvent.Show3ds(
                    params = paymentParams,
                    paymentMethodId = paymentMethodId,
                    redirectUrl = redirectUrl,
                )
            )
        }

        override fun hide3ds() {
            logger.info(
                tag = PayCoreLogTag.NATIVE_PAYMENT,
                message = "Hide 3ds",
            )
            emitEvent(
                NativePaymentEvent.Hide3ds(
                    params = paymentParams,
                    paymentMethodId = paymentMethodId,
                )
            )
        }

        /**
         * The submitted order is only logged as a step; the event carries the params and method
         * id.
         */
        override fun onPaymentSubmitted(order: PlusPayPaymentOrder) {
            logger.debug(
                tag = PayCoreLogTag.NATIVE_PAYMENT,
                message = "Payment submit",
            )
            emitEvent(
                NativePaymentEvent.PaymentSubmitSuccess(
                    params = paymentParams,
                    paymentMethodId = paymentMethodId,
                )
            )
        }
    }
}
