/*
 * Moshi bodies for listing QR subscriptions. The request may name one account, and the reply
 * carries the subscriptions with a header for the list.
 */
package com.yandex.bank.feature.qr.payments.internal.network.dto.list

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.dto.Themes

/** Without [agreementId] the server lists the subscriptions of all the user's accounts. */
@JsonClass(generateAdapter = true)
data class GetSubscriptionsRequest(@Json(name = "agreement_id") val agreementId: String?)

/**
 * Both fields are required; an empty subscriptions array still parses.
 */
@JsonClass(generateAdapter = true)
data class GetSubscriptionsResponse(
    @Json(name = "subscriptions") val subscriptions: List<SubscriptionDto>,
    @Json(name = "header") val header: SubscriptionsHeaderDto
)

/**
 * id is what the list screen passes to deletion and filters by.
 */
@JsonClass(generateAdapter = true)
data class SubscriptionDto(
    @Json(name = "id") val id: String,
    @Json(name = "title") val title: String,
    @Json(name = "description") val description: String?,
    @Json(name = "logo") val logo: String?,
    @Json(name = "themed_logo") val themedLogo: Themes<String>?
)

@JsonClass(generateAdapter = true)
data class SubscriptionsHeaderDto(
    @Json(name = "title") val title: String,
    @Json(name = "description") val description: String?
)
