package com.yandex.bank.feature.qr.payments.internal.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Whether the merchant's subscription was taken on, with the server's word on it. */
@JsonClass(generateAdapter = true)
internal data class SubscriptionResult(
    @Json(name = "status") val status: Status,
    @Json(name = "message") val message: String?
) {
    enum class Status { SUCCESS, FAILED }
}
