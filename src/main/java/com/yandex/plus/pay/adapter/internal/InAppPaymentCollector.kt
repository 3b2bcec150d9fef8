/*
 * Turns in-app purchase states into adapter purchase results for a downstream collector. Errors
 * pass on their message, and Google Play failures carry a mapped error code. Unknown and canceled
 * failures yield a failure without a code, and started or progress states emit nothing.
 */
package com.yandex.plus.pay.adapter.internal

import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import com.yandex.plus.pay.api.model.GooglePlayError
import inapp.InAppPurchaseState
import kotlinx.coroutines.flow.FlowCollector

class InAppPaymentCollector(
    private val downstream: FlowCollector<PlusPaySdkAdapter.PurchaseResult>
) : FlowCollector<InAppPurchaseState> {

    override suspend fun emit(value: InAppPurchaseState) {
        when (value) {
            is InAppPurchaseState.Error -> downstream.emit(PlusPaySdkAdapter.PurchaseResult.Error(value.message))
            is InAppPurchaseState.Failure.GooglePlay -> {
                downstream.emit(
                    PlusPaySdkAdapter.PurchaseResult.GooglePlayFailure(
                        error = when (value.error) {
                            GooglePlayError.CANCEL -> PlusPaySdkAdapter.GooglePlayError.CANCEL
                            GooglePlayError.CONNECTION_ERROR -> PlusPaySdkAdapter.GooglePlayError.CONNECTION_ERROR
                            GooglePlayError.BILLING_UNAVAILABLE -> PlusPaySdkAdapter.GooglePlayError.BILLING_UNAVAILABLE
                            GooglePlayError.PRODUCT_UNAVAILABLE -> PlusPaySdkAdapter.GooglePlayError.PRODUCT_UNAVAILABLE
                            GooglePlayError.PURCHASE_UNSPECIFIED_STATE -> PlusPaySdkAdapter.GooglePlayError.PURCHASE_UNSPECIFIED_STATE
                            GooglePlayError.BILLING_INTERNAL_ERROR -> PlusPaySdkAdapter.GooglePlayError.BILLING_INTERNAL_ERROR
                        }
                    )
                )
            }
            is InAppPurchaseState.Failure.Unknown,
            is InAppPurchaseState.Failure.Canceled -> downstream.emit(PlusPaySdkAdapter.PurchaseResult.GooglePlayFailure())
            // Intermediate states are not passed downstream.
            is InAppPurchaseState.Started,
            is InAppPurchaseState.Progress -> Unit
        }
    }
}
