/*
 * Starts an in-app subscription payment through the pay SDK adapter, with the client holder, page
 * and source as its payment context, and maps the adapter's success or failure onto a
 * PurchaseResult.
 */
package com.yandex.plus.home.subscription

import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import interactor.PurchaseResult
import interactor.PurchaseSubscriptionInteractor
import payment.PaymentClientContext
import com.yandex.plus.core.paytrace.PaymentTrace

internal class PurchaseGooglePlaySubscriptionInteractor(
    private val paySdkAdapter: PlusPaySdkAdapter,
) : PurchaseSubscriptionInteractor {

    override suspend fun purchaseSubscription(
        purchaseOption: PlusPaySdkAdapter.ProductOffer.PurchaseOption,
        clientFrom: String,
        clientPage: String,
        clientPlace: String,
        paymentTrace: PaymentTrace
    ): PurchaseResult {
        val paymentContext = PaymentClientContext.create {
            paymentButtonHolder(clientFrom)
            paymentButtonPage(clientPage)
            paymentButtonSource(clientPlace)
        }
        // Both adapter result types are covered. On failure, the adapter's error is passed through
        // unchanged in PurchaseResult.Error.
        return when (val sdkAdapterResult = paySdkAdapter.startInAppPayment(purchaseOption, paymentContext, paymentTrace)) {
            is PlusPaySdkAdapter.InAppPaymentResult.Success -> PurchaseResult.Success
            is PlusPaySdkAdapter.InAppPaymentResult.Failure -> PurchaseResult.Error(sdkAdapterResult.error)
        }
    }
}
