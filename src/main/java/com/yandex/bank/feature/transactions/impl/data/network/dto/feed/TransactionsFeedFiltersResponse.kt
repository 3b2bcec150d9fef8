/*
 * Holds a filters response made of two required DivKit payloads, one for the header and one for
 * the filter list.
 */
package com.yandex.bank.feature.transactions.impl.data.network.dto.feed

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.feature.divkit.api.dto.DivDataDto

@JsonClass(generateAdapter = true)
data class TransactionsFeedFiltersResponse(
    @Json(name = "header_data") val headerDivData: DivDataDto,
    @Json(name = "filters_data") val filtersDivData: DivDataDto
)
