/*
 * Request and answer shapes of the two bank lists; both requests carry the transfer's transfer_id
 * and an optional filter, and both answers share BanksResponse.
 */
package com.yandex.bank.feature.transfer.internal.network.dto.bank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.dto.Themes

@JsonClass(generateAdapter = true)
data class GetAllBanksRequest(
    @Json(name = "transfer_id") val transferId: String,
    @Json(name = "filter") val filter: String?,
)

/** The banks the owner of [phone] may have an account at, best first. */
@JsonClass(generateAdapter = true)
data class GetSuggestedBanksRequest(
    @Json(name = "transfer_id") val transferId: String,
    @Json(name = "phone") val phone: String,
    @Json(name = "filter") val filter: String?,
)

/**
 * One shape for both endpoints; the banks keep the order the server sends.
 */
@JsonClass(generateAdapter = true)
data class BanksResponse(@Json(name = "banks") val banks: List<BankDto>)

/**
 * Only bank_id and title are required; rows must cope with a missing description or image.
 */
@JsonClass(generateAdapter = true)
data class BankDto(
    @Json(name = "bank_id") val bankId: String,
    @Json(name = "title") val title: String,
    @Json(name = "description") val description: String?,
    @Json(name = "image") val image: String?,
    @Json(name = "themed_image") val themedImage: Themes<String>?,
)
