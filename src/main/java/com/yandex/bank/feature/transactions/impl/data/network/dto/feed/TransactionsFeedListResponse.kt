/*
 * Wraps the transactions feed list response, whose single required divkit_data field carries the
 * DivKit data for the list.
 */
package com.yandex.bank.feature.transactions.impl.data.network.dto.feed

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.feature.transactions.impl.data.network.dto.TransactionsListDivkitDataDto

@JsonClass(generateAdapter = true)
internal data class TransactionsFeedListResponse(
    @Json(name = "divkit_data") val divkitData: TransactionsListDivkitDataDto
)
