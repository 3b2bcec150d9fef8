package com.yandex.passport.common.network

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** The error codes the sign-in backend answers with; [value] is the code as sent, and a code not listed reads as [UNKNOWN]. */
@Serializable(with = BackendErrorSerializer::class)
enum class BackendError(val value: String) {
    ACCOUNT_NOT_FOUND("account.not_found"),
    PASSWORD_NOT_MATCHED("password.not_matched"),
    CAPTCHA_REQUIRED("captcha.required"),
    RFC_OTD_INVALID("rfc_otp.invalid"),
    OTD_EMPTY("otp.empty"),
    TRACK_NOT_FOUND("track.not_found"),
    OAUTH_TOKEN_INVALID("oauth_token.invalid"),
    INVALID_GRANT("invalid_grant"),
    CODE_INVALID("code.invalid"),
    FIRST_NAME_EMPTY("first_name.empty"),
    LAST_NAME_EMPTY("last_name.empty"),
    FIRST_NAME_INVALID("first_name.invalid"),
    LAST_NAME_INVALID("last_name.invalid"),
    PHONE_NOT_CONFIRMED("phone.not_confirmed"),
    PHONE_TAKEN("phone.taken"),
    APP_ID_NOT_MATCHED("app_id.not_matched"),
    LOGIN_NOT_AVAILABLE("login.not_available"),
    LOGIN_PROHIBITED_SYMBOLS("login.prohibitedsymbols"),
    PASSWORD_SHORT("password.short"),
    UNKNOWN("unknown");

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
