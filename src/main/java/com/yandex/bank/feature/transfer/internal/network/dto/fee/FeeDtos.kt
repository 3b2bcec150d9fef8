package com.yandex.bank.feature.transfer.internal.network.dto.fee

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.dto.Money

@JsonClass(generateAdapter = true)
data class GetFeeRequest(
    @Json(name = "transfer_id") val transferId: String,
    @Json(name = "money") val money: Money,
)

/** An offer to transfer the amount for [fee], or, without an offer, the limit it breaks. */
@JsonClass(generateAdapter = true)
data class GetFeeResponse(
    @Json(name = "offer_id") val offerId: String?,
    @Json(name = "fee") val fee: String?,
    @Json(name = "error") val error: String?,
)
