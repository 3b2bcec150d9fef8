/*
 * Request body with one application identifier, which Moshi's generated adapter writes under the
 * JSON key application_id.
 */
package com.yandex.bank.sdk.network.dto.changephone

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ChangePhoneSendCodeRequest(
    @Json(name = "application_id")
    val applicationId: String,
)
