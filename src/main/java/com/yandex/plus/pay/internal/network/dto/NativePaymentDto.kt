package com.yandex.plus.pay.internal.network.dto

import com.google.gson.annotations.SerializedName

/** The answer to a submitted card payment: its invoice and the submit status (SUCCESS, FAIL). */
internal data class SubmitNativePaymentDto(
    @SerializedName("invoiceId") val invoiceId: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("statusCode") val statusCode: String?,
)

/** An invoice's subscription status (WAIT_FOR_PAYMENT, HOLD, FAIL) and its 3-D Secure page while it waits. */
internal data class SubscriptionInfoDto(
    @SerializedName("status") val status: String,
    @SerializedName("statusCode") val statusCode: String?,
    @SerializedName("redirectUrl") val redirectUrl: String?,
)

/** A Google Play purchase sent to the backend to be checked: [signedData] is the purchase as Google Play signed it. */
internal data class PlusPaySubmitRequest(
    val packageName: String,
    val analyticsOrigin: String,
    val signedData: String,
    val clientId: String,
    val locale: String,
    val sessionId: String,
)
