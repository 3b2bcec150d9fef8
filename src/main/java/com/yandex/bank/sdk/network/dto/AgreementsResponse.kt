/*
 * Reads the agreements answer: a list of agreement ids, each with its product, and both fields are
 * required in every item.
 */
package com.yandex.bank.sdk.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.domain.entities.Product

@JsonClass(generateAdapter = true)
internal data class AgreementsResponse(
    @Json(name = "agreements") val agreements: List<AgreementDto>
)

@JsonClass(generateAdapter = true)
internal data class AgreementDto(
    @Json(name = "agreement_id") val id: String,
    @Json(name = "product") val product: Product
)
