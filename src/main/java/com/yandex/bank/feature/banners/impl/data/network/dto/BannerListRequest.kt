/*
 * Request body for a paged banner list, serialized through a Moshi-generated adapter; cursor and
 * limit are optional, and the event type defaults to the main-screen promo widget type.
 */
package com.yandex.bank.feature.banners.impl.data.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.feature.banners.api.dto.WidgetType

@JsonClass(generateAdapter = true)
internal data class BannerListRequest(
    @Json(name = "cursor")
    val cursor: String? = null,
    @Json(name = "limit")
    val pageSize: Int? = null,
    @Json(name = "event_type")
    val type: WidgetType? = WidgetType.MAIN_SCREEN_PROMO
)
