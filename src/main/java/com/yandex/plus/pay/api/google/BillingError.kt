package com.yandex.plus.pay.api.google

import com.yandex.plus.pay.api.google.model.BillingResponse

/** Why a Google Play billing call gave no result. */
internal sealed class BillingError(val message: String) {
    /** In-app payment was not set up, so there is no billing client. */
    object NotInitialized : BillingError("Google Play billing is not initialized")
    object Unavailable : BillingError("Google Play billing is unavailable")
    object NoPurchase : BillingError("Google Play returned no purchase")
    object PurchaseFailed : BillingError("Google Play purchase failed")
    object UnspecifiedState : BillingError("Google Play purchase is in an unspecified state")
    object PurchaseUnspecifiedState : BillingError("Google Play purchase is in an unspecified state")

    /** Google Play answered a request with a failing [response]. */
    class Response(val response: BillingResponse) : BillingError(response.debugMessage)
    class ResponseError(val response: BillingResponse) : BillingError(response.debugMessage)

    /** The store itself refused, with [billingResult]. */
    class Store(val billingResult: BillingResponse) : BillingError(billingResult.debugMessage)
}
