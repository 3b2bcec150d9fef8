/*
 * Holds the JSON body for a filters request: a required filter string and an optional agreement
 * id.
 */
package com.yandex.bank.feature.transactions.impl.data.network.dto.feed

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TransactionsFeedFiltersRequest(
    @Json(name = "filter") val filter: String,
    @Json(name = "agreement_id") val agreementId: String?
)
