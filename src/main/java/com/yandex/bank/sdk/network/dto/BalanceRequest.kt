/*
 * Request body that holds only the agreement id, written under the agreement_id JSON key.
 */
package com.yandex.bank.sdk.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class BalanceRequest(
    @Json(name = "agreement_id") val agreementId: String
)
