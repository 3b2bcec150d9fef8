/*
 * Response to a code submission: a required OK or FAILED status plus an optional hint and support
 * URL, either of which may be null.
 */
package com.yandex.bank.sdk.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ApplicationSubmitCodeResponse(
    @Json(name = "status") val status: Status,
    @Json(name = "hint") val hint: String?,
    @Json(name = "support_url") val supportUrl: String?
) {
    enum class Status {
        OK, FAILED
    }
}
