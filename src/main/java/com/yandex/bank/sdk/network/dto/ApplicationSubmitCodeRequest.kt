/*
 * Request body that pairs an application id with a code, both required strings, serialized under
 * snake_case JSON keys.
 */
package com.yandex.bank.sdk.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ApplicationSubmitCodeRequest(
    @Json(name = "application_id") val applicationId: String,
    @Json(name = "code") val code: String
)
