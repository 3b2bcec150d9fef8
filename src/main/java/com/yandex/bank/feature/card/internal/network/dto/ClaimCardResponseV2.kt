/*
 * Holds the claim-card reply's nullable application id, read from the JSON key application_id.
 */
package com.yandex.bank.feature.card.internal.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ClaimCardResponseV2(
    @Json(name = "application_id")
    val applicationId: String?
)
