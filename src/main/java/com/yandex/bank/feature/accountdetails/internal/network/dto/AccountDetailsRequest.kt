/*
 * Request body naming the agreement whose details are fetched, sent as the JSON field
 * agreement_id.
 */
package com.yandex.bank.feature.accountdetails.internal.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class AccountDetailsRequest(
    @Json(name = "agreement_id") val agreementId: String
)
