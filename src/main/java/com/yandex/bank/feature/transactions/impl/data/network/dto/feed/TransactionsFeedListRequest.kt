/*
 * Request body for one page of the transactions feed: a required regular item limit plus an
 * optional filter, agreement id, pending limit and paging cursor.
 */
package com.yandex.bank.feature.transactions.impl.data.network.dto.feed

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class TransactionsFeedListRequest(
    @Json(name = "regular_limit") val regularLimit: Int,
    @Json(name = "filter") val filter: String?,
    @Json(name = "agreement_id") val agreementId: String?,
    @Json(name = "pending_limit") val pendingLimit: Int?,
    @Json(name = "cursor") val cursor: String?
)
