/*
 * Holds the Moshi request and response shapes of the transactions endpoints, whose transactions
 * come as divs held in String fields. toEntity turns a list page into TransactionsData by parsing
 * each transaction's div against the page's shared div data.
 */
package com.yandex.bank.feature.transactions.impl.data.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.adapters.RawJsonString
import com.yandex.bank.feature.divkit.api.domain.BankDivParser
import transactionsdata.TransactionsData

/**
 * This is the get_details body, naming the one transaction whose details are requested.
 */
@JsonClass(generateAdapter = true)
data class TransactionDetailsRequest(@Json(name = "transaction_id") val transactionId: String)

/** A transaction's details as a div. */
@JsonClass(generateAdapter = true)
data class TransactionDetailsResponse(@RawJsonString @Json(name = "divkit_data") val divkitData: String)

/**
 * cursor carries the value returned with the previous page; limit and pendingLimit are sent as
 * given.
 */
@JsonClass(generateAdapter = true)
data class TransactionsListRequestV2(
    @Json(name = "agreement_id") val agreementId: String,
    @Json(name = "cursor") val cursor: String?,
    @Json(name = "limit") val limit: Int,
    @Json(name = "pending_limit") val pendingLimit: Int?
)

/** [monthsLimit] is a number of months, not of transactions. */
@JsonClass(generateAdapter = true)
data class TransactionsInfoRequestV2(
    @Json(name = "agreement_id") val agreementId: String,
    @Json(name = "months_limit") val monthsLimit: Int,
    @Json(name = "groups") val groups: List<String>?,
    @Json(name = "transformer_types") val transformerTypes: List<String>?
)

/**
 * The summary's title and subtitle may be missing, but divkit_data has no default, so a response
 * without it fails to parse.
 */
@JsonClass(generateAdapter = true)
data class TransactionsInfoResponse(
    @Json(name = "title") val title: String?,
    @Json(name = "subtitle") val subtitle: String?,
    @Json(name = "divkit_data") val divData: SavingsAccountTransactionsDivDto
)

/** Transactions as divs; [commonDivData] holds what every one of their divs shares. */
@JsonClass(generateAdapter = true)
data class SavingsAccountTransactionsDivDto(
    @RawJsonString @Json(name = "common_div_data") val commonDivData: String?,
    @Json(name = "transactions") val transactions: List<TransactionDivItemDto>,
    @Json(name = "cursor") val cursor: String?
)

/**
 * transactionId may be null, while divData is required.
 */
@JsonClass(generateAdapter = true)
data class TransactionDivItemDto(
    @Json(name = "transaction_id") val transactionId: String?,
    @RawJsonString @Json(name = "div_data") val divData: String
)

@JsonClass(generateAdapter = true)
data class TransactionsListResponse(@Json(name = "divkit_data") val divkitData: TransactionsListDivkitDataDto)

/** A page of the transactions list, laid out like [SavingsAccountTransactionsDivDto]. */
@JsonClass(generateAdapter = true)
data class TransactionsListDivkitDataDto(
    @RawJsonString @Json(name = "common_div_data") val commonDivData: String?,
    @Json(name = "transactions") val transactions: List<TransactionDivItemDto>,
    @Json(name = "cursor") val cursor: String?
)

/**
 * A single parser, built from the page's common div data, serves every transaction. Items that
 * toDivTransactionItem maps to null are dropped, so the result can hold fewer items than the page,
 * and the cursor passes through unchanged.
 */
internal suspend fun TransactionsListDivkitDataDto.toEntity(): TransactionsData {
    val parser = BankDivParser(commonDivData)
    return TransactionsData(transactions.mapNotNull { it.toDivTransactionItem(parser) }, cursor)
}
