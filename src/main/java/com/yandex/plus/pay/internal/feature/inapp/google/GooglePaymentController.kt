/*
 * Runs one in-app purchase of a single purchase option through the billing interactor and turns
 * its listener callbacks into payment events, analytics reports and log lines. `start` creates a
 * new ColdFlow and, under the lock, an io-dispatcher scope. It emits the start event, then
 * launches `buy` once experiments are ready. Submit and store callbacks emit events right away.
 * Consumption, buy errors and cancellation switch to the main dispatcher, emit a final event, then
 * tear the scope down through `releasePayment`. `release` closes the flow and does the same
 * teardown, so a later `start` can launch a new purchase.
 */
package com.yandex.plus.pay.internal.feature.inapp.google

import analytics.InternalAnalytics
import cache.ResetCacheInteractor
import com.yandex.plus.home.common.utils.flow.ColdFlow
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.config.PlusPayPaymentParams
import com.yandex.plus.pay.api.model.GooglePlayBuyResult
import com.yandex.plus.pay.api.model.PlusPayOffers
import com.yandex.plus.pay.api.model.PlusPayPaymentOrder
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.internal.log.PayCoreLogTag
import com.yandex.plus.pay.api.google.model.PurchaseData
import controller.BasePaymentController
import experiments.ExperimentsManager
import billing.InAppInteractor as PaymentInteractor
import java.util.UUID
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.yandex.plus.core.analytics.logging.Logger as PayLogger
import com.yandex.plus.core.analytics.logging.LogTag

internal class GooglePaymentController(
    private val purchaseOption: PlusPayOffers.PlusPayOffer.PurchaseOption,
    private val analyticsParams: PlusPayPaymentAnalyticsParams,
    purchaseSessionId: UUID,
    private val syncTypes: Set<SyncType>,
    private val logger: PayLogger,
    private val paymentInteractor: PaymentInteractor,
    private val resetCacheInteractor: ResetCacheInteractor,
    private val internalAnalytics: InternalAnalytics,
    private val experimentsManager: ExperimentsManager,
    private val mainDispatcher: CoroutineDispatcher,
    private val ioDispatcher: CoroutineDispatcher,
) : BasePaymentController(logger) {

    /**
     * Guards `isStarted` and `paymentScope` together, so `start` and `releasePayment` see and
     * change them as one pair even when called from different threads.
     */
    private val lock = ReentrantLock()

    /**
     * Non-null only between a started purchase and the next release; callbacks launch into it with
     * `?.`, so after a release their work is skipped.
     */
    @Volatile
    private var paymentScope: CoroutineScope? = null

    /**
     * True from `start` until `releasePayment`; while set, a further `start` launches no second
     * purchase.
     */
    @Volatile
    private var isStarted: Boolean = false

    init {
        logger.debug(
            tag = PayCoreLogTag.IN_APP_PAYMENT,
            message = "Create GooglePaymentController. PurchaseOption = $purchaseOption, " +
                "analyticsParameters = $analyticsParams, " +
                "syncTypes = $syncTypes",
        )
    }

    /**
     * Built once per controller, so every event and analytics report from this instance carries
     * the same purchase option and session id.
     */
    private val paymentParams = PlusPayPaymentParams(
        purchaseOption,
        purchaseSessionId,
    )

    /**
     * Created on first use, so every `buy` call from this controller gets the same listener
     * instance.
     */
    private val callback by lazy { PaymentCallback() }

    /**
     * When nothing is started, the locked block in `releasePayment` does nothing and only log
     * lines are written.
     */
    override fun release() {
        logger.debug(
            tag = PayCoreLogTag.IN_APP_PAYMENT,
            message = "Release google payment controller",
        )
        logger.debug(LogTag.Common.LIFECYCLE, toString() + ".release()")

        // `coldFlow` is null until the first `start`, hence the safe call.
        coldFlow?.close()
        releasePayment()
    }

    override fun start() {
        // Assigned before the lock check, so it is replaced even when the controller is already
        // started.
        coldFlow = ColdFlow()

        logger.debug(LogTag.Common.LIFECYCLE, toString() + ".start()")
        logger.debug(
            tag = PayCoreLogTag.IN_APP_PAYMENT,
            message = "Start google payment controller",
        )

        lock.withLock {
            if (!isStarted) {
                isStarted = true
                // Scope built from a dispatcher gets its own Job, so cancelling it later stops the
                // buy coroutine and any callback work launched into it.
                paymentScope = CoroutineScope(ioDispatcher)
                // Emitted synchronously before the coroutine runs, so observers get PaymentStart
                // before any callback event.
                handlePaymentStarted(paymentParams)

                paymentScope?.launch {
                    // Experiments have to be ready before the payment flow begins
                    experimentsManager.awaitReady()
                    // The interactor receives the controller's scope, so its work is cancelled
                    // together with this purchase on release.
                    paymentInteractor.buy(
                        purchaseOption,
                        analyticsParams,
                        callback,
                        syncTypes,
                        paymentScope!!
                    )
                }
            } else {
                logger.debug(
                    tag = PayCoreLogTag.IN_APP_PAYMENT,
                    message = "Controller already started. Need call inAppPaymentController.release()",
                )
            }
        }
    }

    private fun handlePaymentStarted(paymentParams: PlusPayPaymentParams) {
        internalAnalytics.reportPaymentStarted(paymentParams.purchaseOption.id, paymentParams.purchaseSessionId.toString())
        logger.info(PayCoreLogTag.IN_APP_PAYMENT, "Payment started. Params=$paymentParams")
        sendPaymentEvent(PaymentEvent.PaymentStart(paymentParams))
    }

    /**
     * Shared final step for both buy errors and cancellation: logs at once, then emits
     * PaymentError and releases on a coroutine.
     */
    private fun handlePaymentError(
        paymentParams: PlusPayPaymentParams,
        invoiceId: String?,
        errorStatus: GooglePlayBuyResult.ErrorStatus,
    ) {
        logger.debug(
            tag = PayCoreLogTag.IN_APP_PAYMENT,
            message = "Payment error. Params=$paymentParams. InvoiceId=$invoiceId. ErrorStatus=$errorStatus",
        )
        // If the scope was already released, nothing is launched and no PaymentError is emitted.
        paymentScope?.launch(mainDispatcher) {
            logger.debug(tag = PayCoreLogTag.IN_APP_PAYMENT, message = "Start release payment.")
            logger.error(
                PayCoreLogTag.IN_APP_PAYMENT,
                "Payment error. Params=$paymentParams. InvoiceId=$invoiceId. Error status=$errorStatus"
            )
            sendPaymentEvent(PaymentEvent.PaymentError(paymentParams, invoiceId, errorStatus))
            // Release runs on the io dispatcher after the event is sent, so observers get the
            // error before the scope is cancelled.
            withContext(ioDispatcher) { releasePayment() }
            logger.debug(tag = PayCoreLogTag.IN_APP_PAYMENT, message = "Success release payment.")
        }
    }

    /**
     * Repeat calls are harmless: the `isStarted` check makes the second and later calls change
     * nothing.
     */
    private fun releasePayment() {
        logger.debug(
            tag = PayCoreLogTag.PARTNER_PAYMENT,
            message = "Start payment release.",
        )
        lock.withLock {
            if (isStarted) {
                // Any exception thrown by cancelling the scope is caught by runCatching, so the
                // state below is still reset.
                runCatching { paymentScope?.cancel() }
                paymentScope = null
                isStarted = false
            }
        }
        logger.debug(
            tag = PayCoreLogTag.PARTNER_PAYMENT,
            message = "Success payment release.",
        )
    }

    /**
     * Inner class so it can read the controller's `paymentParams` and `paymentScope` directly.
     */
    inner class PaymentCallback : PaymentInteractor.PayModelListener {

        override fun onSubmitStarted() {
            val o = paymentParams
            logger.info(PayCoreLogTag.IN_APP_PAYMENT, "Send receipt started. Params=$o")
            sendPaymentEvent(PaymentEvent.SubmitStart(o))
        }

        override fun onOrderConsumed(order: PlusPayPaymentOrder) {
            val o = paymentParams
            logger.debug(tag = PayCoreLogTag.IN_APP_PAYMENT, message = "Payment success.")

            // The order is fixed: the cache is reset on io before success analytics and the
            // PaymentSuccess event, and release comes last.
            paymentScope?.launch(mainDispatcher) {
                logger.debug(
                    tag = PayCoreLogTag.IN_APP_PAYMENT,
                    message = "Start reset cache, release payment."
                )
                withContext(ioDispatcher) { resetCacheInteractor.resetCache() }
                // A null invoice id is reported as an empty string through `orEmpty`, here and in
                // the success event.
                internalAnalytics.reportPaymentSuccess(o.purchaseOption.id, order.invoiceId.orEmpty(), o.purchaseSessionId.toString())
                internalAnalytics.reportPurchase(purchaseOption, analyticsParams)
                logger.info(PayCoreLogTag.IN_APP_PAYMENT, "Payment success. Params=$o. Order=$order")
                sendPaymentEvent(PaymentEvent.PaymentSuccess(o, order.invoiceId.orEmpty()))
                withContext(ioDispatcher) { releasePayment() }
                logger.debug(
                    tag = PayCoreLogTag.IN_APP_PAYMENT,
                    message = "Success reset cache, release payment.",
                )
            }
        }

        /**
         * Emits SubmitSuccess without releasing; the scope stays alive until `onOrderConsumed` or
         * an error.
         */
        override fun onOrderSucceeded(order: PlusPayPaymentOrder) {
            val o = paymentParams
            internalAnalytics.reportReceiptSent(
                o.purchaseOption.id,
                order.invoiceId.orEmpty(),
                o.purchaseSessionId.toString()
            )
            logger.info(PayCoreLogTag.IN_APP_PAYMENT, "Send receipt success. Params=$o")
            sendPaymentEvent(PaymentEvent.SubmitSuccess(o, order.invoiceId.orEmpty()))
        }

        /**
         * Only logs the purchase token; it emits no event and changes no state.
         */
        override fun onPurchaseRestored(data: PurchaseData) {
            logger.debug(
                tag = PayCoreLogTag.IN_APP_PAYMENT,
                message = "onPurchaseRestored. PurchaseToken=${data.purchase.purchaseToken}",
            )
        }

        override fun onPurchaseAvailable(purchaseData: PurchaseData) {
            val o = paymentParams
            logger.info(PayCoreLogTag.IN_APP_PAYMENT, "Payment store success. Params=$o")
            sendPaymentEvent(PaymentEvent.PaymentStoreSuccess(o))
        }

        /**
         * Only logs; emits no event and does not end the payment.
         */
        override fun onNothingToRestore() {
            logger.info(PayCoreLogTag.IN_APP_PAYMENT, "onNothingToRestore")
        }

        /**
         * BUY and SUBMIT first emit a step-specific event. Any other step emits none. In every
         * case `handlePaymentError` follows, so a SUBMIT failure yields SubmitError then
         * PaymentError.
         */
        override fun onBuyError(
            step: GooglePlayBuyResult.BuyStep,
            invoiceId: String?,
            errorStatus: GooglePlayBuyResult.ErrorStatus,
        ) {
            when (step) {
                GooglePlayBuyResult.BuyStep.BUY -> {
                    val o = paymentParams
                    logger.error(
                        PayCoreLogTag.IN_APP_PAYMENT,
                        "Payment store error. Params=$o. Error status=$errorStatus"
                    )
                    sendPaymentEvent(PaymentEvent.PaymentStoreError(o, errorStatus))
                }

                GooglePlayBuyResult.BuyStep.SUBMIT -> {
                    val o = paymentParams
                    logger.error(
                        PayCoreLogTag.IN_APP_PAYMENT,
                        "Send receipt error. Params=$o. InvoiceId=$invoiceId. Error status=$errorStatus",
                    )
                    sendPaymentEvent(
                        PaymentEvent.SubmitError(o, invoiceId, errorStatus)
                    )
                }

                else -> Unit
            }

            handlePaymentError(paymentParams, invoiceId, errorStatus)
        }

        override fun onCancelled() {
            // Cancellation is treated as an error with status CANCEL and no invoice id, so it
            // follows the same event and teardown path.
            handlePaymentError(paymentParams, null, GooglePlayBuyResult.ErrorStatus.CANCEL)
        }
    }
}
