/*
 * Asks a transfer's state by its transfer_id and gets the TransferResult back with optional auto
 * top-up widgets.
 */
package com.yandex.bank.feature.transfer.internal.network.dto.transfer.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.feature.transfer.internal.network.dto.transfer.AutoTopupWidgetDto
import com.yandex.bank.feature.transfer.internal.network.dto.transfer.TransferResult

@JsonClass(generateAdapter = true)
data class GetResultRequest(@Json(name = "transfer_id") val transferId: String)

/**
 * widgets is nullable, so an answer without them stays valid.
 */
@JsonClass(generateAdapter = true)
data class GetResultResponse(
    @Json(name = "result") val result: TransferResult,
    @Json(name = "widgets") val widgets: List<AutoTopupWidgetDto>?,
)
