/*
 * Request body for opening a savings account; Moshi serializes tariffId as tariff_id.
 */
package com.yandex.bank.feature.savings.internal.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class SavingsAccountOpenRequest(
    @param:Json(name = "tariff_id")
    val tariffId: String?
)
