package com.yandex.bank.sdk.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Sends a registration's code to [phone] (typed by the user) or to the phone the server knows. */
@JsonClass(generateAdapter = true)
internal data class ApplicationSendCodeRequest(
    @Json(name = "application_id") val applicationId: String,
    @Json(name = "phone") val phone: String?,
    @Json(name = "phone_source_type") val phoneSourceType: String
)

/** A code sent ([codeLength] digits; another in [seconds]), or refused with a [hint] and what to do. */
@JsonClass(generateAdapter = true)
internal data class ApplicationSendCodeResponse(
    @Json(name = "status") val status: Status,
    @Json(name = "action") val action: Action? = null,
    @Json(name = "hint") val hint: String? = null,
    @Json(name = "seconds") val seconds: Long = 0,
    @Json(name = "code_length") val codeLength: Int = 6,
    @Json(name = "support_url") val supportUrl: String? = null
) {
    enum class Status { OK, FAILED }
    enum class Action { SUPPORT, RETRY }
}

@JsonClass(generateAdapter = true)
internal data class ApplicationStatusRequest(@Json(name = "application_id") val applicationId: String)

/** How a registration stands, with what to show of it and a link to go on with. */
@JsonClass(generateAdapter = true)
internal data class RegistrationApplicationStatusResponse(
    @Json(name = "status") val status: String,
    @Json(name = "title") val title: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "support_url") val supportUrl: String? = null,
    @Json(name = "action") val action: String? = null
)

/** The status answer with its picture and buttons. */
@JsonClass(generateAdapter = true)
internal data class RegistrationApplicationStatusResponseV2(
    @Json(name = "status") val status: StatusValue,
    @Json(name = "title") val title: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "action") val action: String? = null,
    @Json(name = "image") val image: String? = null,
    @Json(name = "buttons") val buttons: List<Button> = emptyList()
) {
    @JsonClass(generateAdapter = true)
    data class StatusValue(@Json(name = "value") val value: String)

    @JsonClass(generateAdapter = true)
    data class Button(
        @Json(name = "text") val text: String,
        @Json(name = "action") val action: String? = null,
        @Json(name = "text_color") val textColor: String? = null,
        @Json(name = "background_color") val backgroundColor: String? = null
    )
}
