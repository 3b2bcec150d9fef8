/*
 * Request body that names, by its card_id, the card to bind.
 */
package com.yandex.bank.sdk.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BindCardToTrustRequest(
    @Json(name = "card_id") val cardId: String
)
