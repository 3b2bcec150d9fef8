package com.yandex.bank.feature.transfer.internal.network.dto.transfer

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Where a transfer stands, as the server tells it. */
@JsonClass(generateAdapter = true)
data class TransferResult(
    @Json(name = "status") val status: Status,
    @Json(name = "message") val message: String?,
    @Json(name = "description") val description: String?,
) {
    enum class Status { SUCCESS, PROCESSING, FAILED }
}

/** A simplified transfer's state, with the id its status is asked by and the server's widgets. */
@JsonClass(generateAdapter = true)
data class TransferResultWithId(
    @Json(name = "status") val status: Status,
    @Json(name = "transfer_id") val transferId: String?,
    @Json(name = "message") val message: String?,
    @Json(name = "description") val description: String?,
    @Json(name = "widgets") val widgets: List<AutoTopupWidgetDto>?,
) {
    enum class Status { SUCCESS, PROCESSING, FAILED }
}

/** The server's offer of auto top-up after a transfer. */
@JsonClass(generateAdapter = true)
data class AutoTopupWidgetDto(
    @Json(name = "title") val title: String,
    @Json(name = "description") val description: String?,
    @Json(name = "action") val action: String?,
)
