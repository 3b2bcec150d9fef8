/*
 * Response to a subscription deletion, holding one required message string from the key message.
 */
package com.yandex.bank.feature.qr.payments.internal.network.dto.delete

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class DeleteSubscriptionResponse(
    @Json(name = "message")
    val message: String,
)
