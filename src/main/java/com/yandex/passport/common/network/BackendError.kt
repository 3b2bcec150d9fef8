package com.yandex.passport.common.network

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** The error codes the sign-in backend answers with; [value] is the code as sent, and a code not listed reads as [UNKNOWN]. */
@Serializable(with = BackendErrorSerializer::class)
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
    @SerialName("first_name.empty") FIRST_NAME_EMPTY("first_name.empty"),
    @SerialName("last_name.empty") LAST_NAME_EMPTY("last_name.empty"),
    @SerialName("first_name.invalid") FIRST_NAME_INVALID("first_name.invalid"),
    @SerialName("last_name.invalid") LAST_NAME_INVALID("last_name.invalid"),
    @SerialName("phone.not_confirmed") PHONE_NOT_CONFIRMED("phone.not_confirmed"),
    @SerialName("phone.taken") PHONE_TAKEN("phone.taken"),
    @SerialName("app_id.not_matched") APP_ID_NOT_MATCHED("app_id.not_matched"),
    @SerialName("login.not_available") LOGIN_NOT_AVAILABLE("login.not_available"),
    @SerialName("login.prohibitedsymbols") LOGIN_PROHIBITED_SYMBOLS("login.prohibitedsymbols"),
    @SerialName("password.short") PASSWORD_SHORT("password.short"),
    @SerialName("unknown") UNKNOWN("unknown");

    override fun toString() = value

    companion object {
        fun from(value: String): BackendError = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}

/** Reads a backend's error code as [BackendError.from] does, so a code not listed is [BackendError.UNKNOWN]; writes [BackendError.value]. */
object BackendErrorSerializer : KSerializer<BackendError> {
    override val descriptor = PrimitiveSerialDescriptor("com.yandex.passport.common.network.BackendError", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: BackendError) = encoder.encodeString(value.value)
    override fun deserialize(decoder: Decoder) = BackendError.from(decoder.decodeString())
}
