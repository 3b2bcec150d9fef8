/*
 * Asks for a transfer's setup by agreement and type and gets back its transfer_id, its limits and
 * the SBP flag.
 */
package com.yandex.bank.feature.transfer.internal.network.dto.info

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class GetTransferInfoRequest(
    @Json(name = "agreement_id") val agreementId: String,
    @Json(name = "transfer_type") val transferType: String,
)

/** The account's limits of one transfer and whether its owner turned SBP transfers on. */
@JsonClass(generateAdapter = true)
data class GetTransferInfoResponse(
    @Json(name = "transfer_id") val transferId: String,
    @Json(name = "min_limit") val minLimit: LimitDto?,
    @Json(name = "max_limit") val maxLimit: LimitDto?,
    @Json(name = "is_fps_on") val isFpsOn: Boolean,
)

/**
 * The amount is a BigDecimal, so limits compare exactly; description holds the limit's text.
 */
@JsonClass(generateAdapter = true)
data class LimitDto(
    @Json(name = "amount") val amount: BigDecimal,
    @Json(name = "description") val description: String,
)
