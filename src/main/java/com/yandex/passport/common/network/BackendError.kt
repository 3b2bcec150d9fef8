package com.yandex.passport.common.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The error codes the sign-in backend answers with; [value] is the code as sent. */
@Serializable
enum class BackendError(val value: String) {
    @SerialName("account.not_found") ACCOUNT_NOT_FOUND("account.not_found"),
    @SerialName("password.not_matched") PASSWORD_NOT_MATCHED("password.not_matched"),
    @SerialName("captcha.required") CAPTCHA_REQUIRED("captcha.required"),
    @SerialName("rfc_otp.invalid") RFC_OTD_INVALID("rfc_otp.invalid"),
    @SerialName("otp.empty") OTD_EMPTY("otp.empty"),
    @SerialName("track.not_found") TRACK_NOT_FOUND("track.not_found"),
    @SerialName("oauth_token.invalid") OAUTH_TOKEN_INVALID("oauth_token.invalid"),
    @SerialName("invalid_grant") INVALID_GRANT("invalid_grant"),
    @SerialName("code.invalid") CODE_INVALID("code.invalid"),
    @SerialName("unknown") UNKNOWN("unknown");

    override fun toString() = value

    companion object {
        fun from(value: String): BackendError = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
