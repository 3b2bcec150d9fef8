/*
 * Maps a JSON object with keys amount, title and hint. Only title is required non-null, so a
 * payload without it fails to parse.
 */
package com.yandex.bank.feature.autotopup.internal.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.dto.Money

@JsonClass(generateAdapter = true)
internal data class AutoTopupMoneyDto(
    @Json(name = "amount") val amount: Money?,
    @Json(name = "title") val title: String,
    @Json(name = "hint") val hint: String?,
)
