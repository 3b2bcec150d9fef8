/*
 * Moshi request bodies for the cashback API, whose generated adapters write the snake_case JSON
 * keys. A decision body carries the account id and a list of decisions, each naming a promo, its
 * type and the chosen category ids.
 */
package com.yandex.bank.feature.cashback.impl.dto.requests

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class PromosRequest(
    @Json(name = "agreement_id") val agreementId: String
)

@JsonClass(generateAdapter = true)
internal data class DecisionsRequest(
    @Json(name = "promo_id") val promoId: String,
    @Json(name = "promo_type") val promoType: String,
    @Json(name = "category_ids") val categoryIds: List<String>
)

@JsonClass(generateAdapter = true)
internal data class MakeCashbackPromoDecisionRequest(
    @Json(name = "agreement_id") val agreementId: String,
    @Json(name = "decisions") val decisions: List<DecisionsRequest>
)
