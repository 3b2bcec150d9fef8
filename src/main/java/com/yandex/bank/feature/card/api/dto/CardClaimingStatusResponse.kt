/*
 * Maps a claiming status reply made of a required status and an optional public card id.
 */
package com.yandex.bank.feature.card.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class CardClaimingStatusResponse(
    @Json(name = "status") val status: Status,
    @Json(name = "public_card_id") val cardId: String?
) {
    enum class Status { FAILED, SUCCESS, PROCESSING }
}
