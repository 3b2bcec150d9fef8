/*
 * The full confirm request with HMAC and payer, and the bare answer the header-less confirm reads.
 */
package com.yandex.bank.feature.transfer.internal.network.dto.transfer.confirm

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.dto.HmacDto
import com.yandex.bank.core.common.data.network.dto.Money
import com.yandex.bank.feature.transfer.internal.network.dto.transfer.TransferResult

/** Makes the transfer of the fee's offer, signed with the session's HMAC. */
@JsonClass(generateAdapter = true)
data class ConfirmRequest(
    @Json(name = "offer_id") val offerId: String,
    @Json(name = "money") val money: Money,
    @Json(name = "comment") val comment: String,
    @Json(name = "payer_id") val payerId: String,
    @Json(name = "hmac") val hmac: HmacDto,
)

/**
 * The result's status is SUCCESS, PROCESSING or FAILED, with optional message and description.
 */
@JsonClass(generateAdapter = true)
data class ConfirmResponse(@Json(name = "result") val result: TransferResult)
