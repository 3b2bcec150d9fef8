/*
 * Coordinates an in-app purchase flow. Buy, restore and consume requests go to a PayStoreModel on
 * an external coroutine scope, and the store reports back through a PurchaseListener2 installed at
 * construction. A single busy flag gates every public entry point, so only one request runs at a
 * time; store callbacks and the end of a submission clear it. Purchase data reported by the store
 * and the last submitted order are cached, so later buy, restore or submit calls replay them to
 * listeners instead of repeating the work.
 */
package com.yandex.plus.pay.legacy.model.google

import android.app.Activity

import com.yandex.plus.pay.api.exception.PlusPayException
import com.yandex.plus.pay.api.exception.PlusPayNetworkException
import com.yandex.plus.pay.api.model.GooglePlayBuyResult
import com.yandex.plus.pay.api.model.OrderStatus
import com.yandex.plus.pay.api.model.PlusPayPaymentOrder
import com.yandex.plus.pay.internal.analytics.PayReporter
import com.yandex.plus.pay.internal.log.PayCoreLogTag
import com.yandex.plus.pay.api.google.model.PurchaseData
import com.yandex.plus.pay.legacy.api.GoogleBuyInfo

import java.util.concurrent.CopyOnWriteArraySet

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import com.yandex.plus.core.analytics.logging.Logger

import java.util.concurrent.CancellationException

/**
 * The optional listener is added to the listener set once, at construction. orderSubmitter is the
 * suspending call that turns store purchase data into a payment order during submit.
 */
internal class PayModel(
    private val orderSubmitter: suspend (PurchaseData) -> PlusPayPaymentOrder,
    private val storeModel: PayStoreModel,
    listener: PayModelListener?,
    private val reporter: PayReporter,
    private val logger: Logger,
    private val externalScope: CoroutineScope,
    private val mainDispatcher: CoroutineDispatcher,
) {

    interface PayModelListener {

        fun onPurchaseRestored(purchaseData: PurchaseData)
        fun onPurchaseAvailable(purchaseData: PurchaseData)
        fun onOrderConsumed(order: PlusPayPaymentOrder)
        fun onOrderSucceeded(order: PlusPayPaymentOrder)
        fun onSubmitStarted()
        fun onCancelled()
        fun onStoreError()
        fun onBuyError(
            step: GooglePlayBuyResult.BuyStep,
            invoiceId: String?,
            reason: GooglePlayBuyResult.ErrorStatus
        )
    }

    /**
     * Listeners can be iterated while callbacks run without concurrent-modification errors, and
     * duplicate registrations are ignored.
     */
    private val listeners = CopyOnWriteArraySet<PayModelListener>()

    /**
     * Filled by the store's restore or purchase callbacks. While it is set, buy and restore replay
     * it instead of calling the store.
     */
    private var purchaseData: PurchaseData? = null
    /**
     * Set whenever a submit finishes. While it is set, later submit calls pass it to
     * onOrderSucceeded without calling orderSubmitter.
     */
    private var lastOrder: PlusPayPaymentOrder? = null
    /**
     * True from a successful tryMarkBusy until a store callback or the end of submit clears it.
     */
    private var busy = false

    init {
        logger.log(PayCoreLogTag.IN_APP_PAYMENT, "Create pay model.")
        listener?.also { listeners.add(it) }

        // Replaces any listener already on storeModel. Each callback clears busy before notifying,
        // so listeners can start the next operation from inside their callback.
        storeModel.listener = object : PayStoreModel.PurchaseListener2 {
            override fun onRestored(purchaseData: PurchaseData) {
                this@PayModel.purchaseData = purchaseData
                busy = false
                listeners.forEach { it.onPurchaseRestored(purchaseData) }
            }

            override fun onPurchased(purchaseData: PurchaseData) {
                this@PayModel.purchaseData = purchaseData
                busy = false
                listeners.forEach { it.onPurchaseAvailable(purchaseData) }
            }

            override fun onCancelled() {
                busy = false
                listeners.forEach { it.onCancelled() }
            }

            override fun onNoPurchases() {
                busy = false
                listeners.forEach { it.onStoreError() }
            }

            // Only the order is forwarded; the purchase data passed back by the store is not
            // cached here.
            override fun onConsumed(paymentOrder: PlusPayPaymentOrder, purchaseData: PurchaseData) {
                busy = false
                listeners.forEach { it.onOrderConsumed(paymentOrder) }
            }

            override fun onError(
                error: GooglePlayBuyResult.BuyStep,
                status: GooglePlayBuyResult.ErrorStatus,
            ) {
                busy = false
                // Store errors carry no invoice, so the invoice id is null.
                listeners.forEach { it.onBuyError(error, null, status) }
            }
        }
    }

    // Returns true if an operation is already running, otherwise marks the model as busy.
    private fun tryMarkBusy(): Boolean {
        return if (busy) {
            true
        } else {
            busy = true
            false
        }
    }

    fun buy(activity: Activity, product: GoogleBuyInfo) {
        // A call made while busy is dropped without notifying any listener.
        if (tryMarkBusy()) return

        purchaseData?.also { data ->
            listeners.forEach { it.onPurchaseAvailable(data) }
            // This return leaves buy itself, not just the lambda, so a cached purchase never
            // starts a new store flow.
            return
        }

        externalScope.launch {
            // The outcome arrives later through the store listener installed in init.
            storeModel.startBuy(activity, product)
        }
    }

    fun consume(order: PlusPayPaymentOrder, purchase: PurchaseData) {
        if (tryMarkBusy()) return

        // There is no cache check; the result comes back through onConsumed or onError.
        externalScope.launch {
            storeModel.consume(order, purchase)
        }
    }

    fun restore(product: GoogleBuyInfo) {
        logger.log(PayCoreLogTag.IN_APP_PAYMENT, "Start restore. Product=$product")

        if (tryMarkBusy()) {
            logger.log(PayCoreLogTag.IN_APP_PAYMENT, "Is busy")
            return
        }

        purchaseData?.also { data ->
            logger.log(PayCoreLogTag.IN_APP_PAYMENT, "Start onPurchaseRestored")
            listeners.forEach { it.onPurchaseRestored(data) }
            // This exits restore, so startRestore is skipped whenever a purchase is already
            // cached.
            return
        }

        logger.log(PayCoreLogTag.IN_APP_PAYMENT, "Start restore for google play.")

        externalScope.launch {
            storeModel.startRestore(product)
        }
    }

    fun submit(purchaseData: PurchaseData, fromRestore: Boolean) {
        if (tryMarkBusy()) return

        // Fires before the cache check, so listeners get it even when a cached order is replayed.
        listeners.forEach { it.onSubmitStarted() }

        lastOrder?.also { order ->
            listeners.forEach { it.onOrderSucceeded(order) }
            return
        }

        externalScope.launch {
            // A timeout is turned into a failed order, any other cancellation is propagated.
            val result = try {
                Result.success(orderSubmitter(purchaseData))
            } catch (e: TimeoutCancellationException) {
                Result.failure(e)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
            // For example, an IOException from orderSubmitter becomes an order with a null
            // invoiceId and an Error status that wraps it in a PlusPayException. A thrown
            // PlusPayException is used as it is.
            val order = result.getOrElse {
                PlusPayPaymentOrder(
                    invoiceId = null,
                    status = OrderStatus.Error(
                        exception = if (it is PlusPayException) it else PlusPayException(cause = it)
                    )
                )
            }

            // lastOrder and busy are updated on mainDispatcher, the same dispatcher that delivers
            // the listener callbacks.
            withContext(mainDispatcher) {
                lastOrder = order
                busy = false
                when (val status = order.status) {
                    is OrderStatus.Success -> {
                        listeners.forEach { it.onOrderSucceeded(order) }
                    }
                    is OrderStatus.Error -> {
                        // Only submissions started from a restore report a
                        // COMPLETE_PENDING_IN_APPS error.
                        if (fromRestore) {
                            PayReporter.errorReporter.report(reporter.diagnostic, PayReporter.ApiMethod.COMPLETE_PENDING_IN_APPS)
                        }
                        // A PlusPayNetworkException maps to CONNECTION_ERROR; any other exception
                        // maps to BILLING_INTERNAL_ERROR.
                        listeners.forEach {
                            it.onBuyError(
                                GooglePlayBuyResult.BuyStep.SUBMIT,
                                order.invoiceId ?: "",
                                if (status.exception is PlusPayNetworkException) {
                                    GooglePlayBuyResult.ErrorStatus.CONNECTION_ERROR
                                } else {
                                    GooglePlayBuyResult.ErrorStatus.BILLING_INTERNAL_ERROR
                                }
                            )
                        }
                    }
                }

            }
        }
    }
}
