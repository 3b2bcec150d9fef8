/*
 * Starts a native subscription payment through the pay SDK adapter and turns its result into a
 * NativePurchaseResult. The client holder, page and source strings become the payment's analytics
 * context, and the order tag is passed as the product id. The open, URL and close callbacks are
 * handed to the adapter as its start, per-item and completion hooks, so the adapter decides when
 * they run.
 */
package com.yandex.plus.home.subscription

import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import interactor.NativePurchaseResult
import interactor.PurchaseNativeSubscriptionInteractor
import payment.PaymentClientContext
import com.yandex.plus.core.paytrace.PaymentTrace

internal class PurchaseNativeSubscriptionInteractorImpl(
    private val paySdkAdapter: PlusPaySdkAdapter,
) : PurchaseNativeSubscriptionInteractor {

    override suspend fun purchaseSubscription(
        purchaseOption: PlusPaySdkAdapter.ProductOffer.PurchaseOption,
        orderTag: String,
        clientFrom: String,
        clientPage: String,
        clientPlace: String,
        onOpen: () -> Unit,
        onUrl: (String) -> Unit,
        onClose: () -> Unit,
        paymentTrace: PaymentTrace
    ): NativePurchaseResult {
        val paymentContext = PaymentClientContext.create {
            paymentButtonHolder(clientFrom)
            paymentButtonPage(clientPage)
            paymentButtonSource(clientPlace)
        }
        return when (
            val sdkAdapterResult = paySdkAdapter.startNativePayment(
                purchaseOption = purchaseOption,
                productId = orderTag,
                analyticsParams = paymentContext,
                onStart = onOpen,
                onEach = onUrl,
                onComplete = onClose,
                paymentTrace = paymentTrace
            )
        ) {
            is PlusPaySdkAdapter.NativePaymentResult.Success -> NativePurchaseResult.Success
            is PlusPaySdkAdapter.NativePaymentResult.Failure -> NativePurchaseResult.Error(
                sdkAdapterResult.exception
            )
        }
    }
}
