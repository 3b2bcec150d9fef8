/*
 * Moshi-parsed page of banners: the JSON events array maps to banners, and cursor, which may be
 * null, pairs with the request's cursor field.
 */
package com.yandex.bank.feature.banners.impl.data.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class BannerListResponse(
    @Json(name = "events")
    val banners: List<Widget>,
    @Json(name = "cursor")
    val cursor: String?
)
