package com.yandex.bank.feature.transfer.version2.internal.network.dto.fpspay

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Asks what the SBPay enrolment screen shows: its texts and the user's accounts that can be enrolled. */
@JsonClass(generateAdapter = true)
data class FpsPayInfoRequest(@Json(name = "token_intent_id") val tokenIntentId: String)

@JsonClass(generateAdapter = true)
data class FpsPayInfoDto(
    @Json(name = "title") val title: String,
    @Json(name = "description") val description: String,
    @Json(name = "button_text") val buttonText: String,
    @Json(name = "button_description") val buttonDescription: String?,
    @Json(name = "accounts") val accounts: List<Account>
) {
    @JsonClass(generateAdapter = true)
    data class Account(
        @Json(name = "agreement_id") val agreementId: String,
        @Json(name = "title") val title: String,
        @Json(name = "type") val type: String
    )
}

/** Enrols the account [agreementId] into the SBPay request [tokenIntentId]; [interactionToken] answers a second factor. */
@JsonClass(generateAdapter = true)
data class FpsPayEnrollRequest(
    @Json(name = "token_intent_id") val tokenIntentId: String,
    @Json(name = "agreement_id") val agreementId: String?,
    @Json(name = "interaction_token") val interactionToken: String?
)
