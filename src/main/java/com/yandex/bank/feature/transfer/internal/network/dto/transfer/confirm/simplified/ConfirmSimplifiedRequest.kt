/*
 * Confirms an offer with no HMAC; unlike the full request, payer_id may be null.
 */
package com.yandex.bank.feature.transfer.internal.network.dto.transfer.confirm.simplified

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.dto.Money

@JsonClass(generateAdapter = true)
data class ConfirmSimplifiedRequest(
    @Json(name = "offer_id") val offerId: String,
    @Json(name = "comment") val comment: String,
    @Json(name = "money") val money: Money,
    @Json(name = "payer_id") val payerId: String?,
)
