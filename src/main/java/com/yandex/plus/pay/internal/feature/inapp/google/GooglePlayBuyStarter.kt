/*
 * Runs one Google Play purchase as a suspending call. buy suspends the coroutine, registers a
 * PayModelCallback as a PayModel listener and starts PayModel.buy through the callback's action
 * launcher. The callback then drives the flow from PayModel events: restored or new purchase data
 * is remembered and submitted, a successful order is consumed with that data, and cancellation,
 * consumption or a buy error resumes the caller. buy returns Unit in every one of these endings,
 * so the outcome is not reported through its return value or exceptions. On coroutine cancellation
 * the listener is removed and the launcher's job is cancelled.
 */
package com.yandex.plus.pay.internal.feature.inapp.google

import android.app.Activity
import com.yandex.plus.home.common.utils.ActivityRequiredActionLauncher
import com.yandex.plus.pay.api.model.GooglePlayBuyResult
import com.yandex.plus.pay.api.model.PlusPayPaymentOrder
import com.yandex.plus.pay.internal.log.PayCoreLogTag
import com.yandex.plus.pay.api.google.model.PurchaseData
import com.yandex.plus.pay.legacy.api.GoogleBuyInfo
import com.yandex.plus.pay.legacy.model.google.PayModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.suspendCancellableCoroutine

internal class GooglePlayBuyStarter(
    private val payModel: PayModel,
    private val mainDispatcher: CoroutineDispatcher,
) {
    suspend fun buy(
        activity: Activity,
        buyInfo: GoogleBuyInfo,
    ) {
        suspendCancellableCoroutine<Unit> { continuation ->
            val payModelCallback = PayModelCallback(
                payModel = payModel,
                product = buyInfo,
                continuation = continuation,
                mainDispatcher = mainDispatcher,
            )

            payModelCallback.actionLauncher.launch {
                payModel.listeners.add(payModelCallback)
                payModel.buy(activity, buyInfo)

                // This is registered inside the launched block, so the cleanup applies once the
                // listener has been added and buy has started.
                continuation.invokeOnCancellation {
                    payModel.detachAndCleanUp(payModelCallback)
                    payModelCallback.actionLauncher.job.cancel()
                }
            }
        }
    }

    private fun PayModel.detachAndCleanUp(payModelCallback: PayModelCallback) {
        logger.log(PayCoreLogTag.IN_APP_PAYMENT, "Detach callback")
        listeners.remove(payModelCallback)
    }

    private class PayModelCallback(
        private val payModel: PayModel,
        private val product: GoogleBuyInfo,
        continuation: Continuation<Unit>,
        mainDispatcher: CoroutineDispatcher,
    ) : PayModel.PayModelListener {

        val actionLauncher = ActivityRequiredActionLauncher(mainDispatcher)

        private val continuation: Continuation<Unit> = continuation

        private var purchaseData: PurchaseData? = null

        override fun onPurchaseRestored(purchaseData: PurchaseData?) {
            this.purchaseData = purchaseData
            // The second argument marks the purchase as restored; onPurchaseAvailable makes the
            // same call with false.
            payModel.submit(purchaseData, true)
        }

        override fun onPurchaseAvailable(purchaseData: PurchaseData) {
            this.purchaseData = purchaseData
            payModel.submit(purchaseData, false)
        }

        override fun onSubmitStarted() {
            // do nothing
        }

        override fun onOrderSucceeded(order: PlusPayPaymentOrder) {
            // Consumption needs the purchase data stored by an earlier restore or available event.
            // If none was stored, nothing is consumed and the caller stays suspended until another
            // event resumes it.
            purchaseData?.let { purchaseData ->
                payModel.consume(order, purchaseData)
            }
        }

        override fun onCancelled() {
            // A user cancellation ends buy normally, in the same way as a consumed order or a buy
            // error.
            continuation.resume(Unit)
        }

        // Nothing to restore: start a new purchase as soon as an activity is available.
        override fun onNothingToRestore() {
            actionLauncher.launch { activity -> payModel.buy(activity, product) }
        }

        override fun onOrderConsumed(order: PlusPayPaymentOrder) {
            continuation.resume(Unit)
        }

        override fun onBuyError(step: GooglePlayBuyResult.BuyStep, message: String?, errorStatus: GooglePlayBuyResult.ErrorStatus) {
            continuation.resume(Unit)
        }
    }
}
