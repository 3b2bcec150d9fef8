/*
 * Request body carrying one subscription id, written to JSON under the key subscription_id.
 */
package com.yandex.bank.feature.qr.payments.internal.network.dto.delete

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeleteSubscriptionRequest(
    @Json(name = "subscription_id")
    val subscriptionId: String,
)
