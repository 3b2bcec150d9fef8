/*
 * Holds one non-null requestId, read and written under the JSON key "request_id".
 */
package com.yandex.bank.feature.savings.internal.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(
    generateAdapter = true
)
data class SavingsAccountOpenResponse(
    @Json(name = "request_id")
    val requestId: String
)
