package com.yandex.plus.pay.internal.feature.inapp.google

import billing.InAppInteractor
import billing.InAppPaymentSession
import billing.InAppPaymentState
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.exception.PlusPayNetworkException
import com.yandex.plus.pay.api.model.GooglePlayBuyResult.BuyStep
import com.yandex.plus.pay.api.model.GooglePlayBuyResult.ErrorStatus
import com.yandex.plus.pay.api.model.GooglePlayError
import com.yandex.plus.pay.api.model.OrderStatus
import com.yandex.plus.pay.api.model.PlusPayOffers.PlusPayOffer.PurchaseOption
import com.yandex.plus.pay.api.model.PlusPayPaymentOrder
import com.yandex.plus.pay.api.model.SyncType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Buys through a [GooglePaymentSession] that [session] makes for each purchase: the receipt's check starts once the
 * store has sold it, and the order is paid and consumed once the backend's invoice is paid and the store acknowledged
 * it. A cancel in the store is a cancel; the store's other refusals stop the purchase, the backend's stop its check.
 */
internal class GooglePaymentSessionInteractor(
    private val session: (PurchaseOption, PlusPayPaymentAnalyticsParams, Set<SyncType>) -> InAppPaymentSession,
) : InAppInteractor {

    override fun buy(
        purchaseOption: PurchaseOption,
        analyticsParams: PlusPayPaymentAnalyticsParams,
        paymentCallback: InAppInteractor.PayModelListener,
        syncTypes: Set<SyncType>,
        scope: CoroutineScope,
    ) {
        scope.launch {
            session(purchaseOption, analyticsParams, syncTypes).state.collect { state ->
                when (state) {
                    InAppPaymentState.Pending -> Unit
                    InAppPaymentState.Processing -> paymentCallback.onSubmitStarted()
                    is InAppPaymentState.Success -> PlusPayPaymentOrder(state.invoiceId, OrderStatus.Success).let { order ->
                        paymentCallback.onOrderSucceeded(order)
                        paymentCallback.onOrderConsumed(order)
                    }
                    is InAppPaymentState.Error.BillingError -> if (state.error == GooglePlayError.CANCEL) {
                        paymentCallback.onCancelled()
                    } else {
                        paymentCallback.onBuyError(BuyStep.BUY, null, ErrorStatus.valueOf(state.error.name))
                    }
                    is InAppPaymentState.Error.InvalidSubscriptionStatus ->
                        paymentCallback.onBuyError(BuyStep.SUBMIT, null, ErrorStatus.BILLING_INTERNAL_ERROR)
                    is InAppPaymentState.Error.Failure -> paymentCallback.onBuyError(
                        BuyStep.SUBMIT,
                        null,
                        if (state.exception is PlusPayNetworkException) ErrorStatus.CONNECTION_ERROR else ErrorStatus.BILLING_INTERNAL_ERROR,
                    )
                }
            }
        }
    }
}
