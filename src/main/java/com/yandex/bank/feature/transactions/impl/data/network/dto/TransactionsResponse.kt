/*
 * Response body holding the single required divkit_data object, which toDivList later turns into
 * parsed transaction items.
 */
package com.yandex.bank.feature.transactions.impl.data.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class TransactionsResponse(
    @Json(name = "divkit_data")
    val divData: SavingsAccountTransactionsDivDto
)
