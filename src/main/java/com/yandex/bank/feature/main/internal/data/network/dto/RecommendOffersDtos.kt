/*
 * Models the recommended-offers call: the request carries device info, and the reply carries a
 * list of offers, each with raw div JSON.
 */
package com.yandex.bank.feature.main.internal.data.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.adapters.RawJsonString

/** The offers recommended to the user on this device. */
@JsonClass(generateAdapter = true)
internal data class GetRecommendOffersRequest(@Json(name = "device_info") val deviceInfo: DeviceInfoDto)

/**
 * requestId may be null; offers has no default, so a reply without it fails to parse.
 */
@JsonClass(generateAdapter = true)
internal data class RecommendOffersSuccessData(
    @Json(name = "request_id") val requestId: String?,
    @Json(name = "offers") val offers: List<RecommendOffer>,
)

/**
 * divkit_data stays a raw JSON string, to be parsed as a div later.
 */
@JsonClass(generateAdapter = true)
internal data class RecommendOffer(
    @Json(name = "offer_id") val offerId: String,
    @RawJsonString @Json(name = "divkit_data") val divKitData: String,
)
