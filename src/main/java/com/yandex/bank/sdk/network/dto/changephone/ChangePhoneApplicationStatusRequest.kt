package com.yandex.bank.sdk.network.dto.changephone

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ChangePhoneApplicationStatusRequest(
    @Json(name = "application_id")
    val applicationId: String,
)

/** How a phone change stands, with the server's texts for it and its support link. */
@JsonClass(generateAdapter = true)
internal data class ChangePhoneApplicationStatusResponse(
    @Json(name = "status")
    val status: Status,
    @Json(name = "title")
    val title: String?,
    @Json(name = "description")
    val description: String?,
    @Json(name = "support_url")
    val supportUrl: String?,
) {

    enum class Status {
        PROCESSING, SMS_VERIFIED, READY_FOR_CONFIRMATION, SUCCESS, FAILED, UNKNOWN
    }
}
