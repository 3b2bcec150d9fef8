/*
 * Request body for one page of transactions: agreement_id and limit are required, cursor may be
 * null, and Moshi generates the adapter from these annotations.
 */
package com.yandex.bank.feature.transactions.impl.data.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class TransactionsRequest(
    @Json(name = "agreement_id")
    val agreementId: String,
    @Json(name = "limit")
    val limit: Int,
    @Json(name = "cursor")
    val cursor: String?
)
