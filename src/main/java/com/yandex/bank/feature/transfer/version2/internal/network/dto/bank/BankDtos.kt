package com.yandex.bank.feature.transfer.version2.internal.network.dto.bank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.feature.transfer.internal.network.dto.bank.BankDto

/** All banks that take transfers, under the list's [tag]. */
@JsonClass(generateAdapter = true)
data class GetAllBanksRequest(@Json(name = "tag") val tag: String, @Json(name = "filter") val filter: String?)

/** The banks offered first, under the list's [tag]. */
@JsonClass(generateAdapter = true)
data class GetSuggestedBanksRequest(@Json(name = "tag") val tag: String)

@JsonClass(generateAdapter = true)
data class GetBanksResponseDto(@Json(name = "banks") val banks: List<BankDto>)
