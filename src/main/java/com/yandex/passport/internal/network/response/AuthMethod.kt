package com.yandex.passport.internal.network.response

import com.yandex.passport.R
import com.yandex.passport.api.PassportSocialConfiguration
import com.yandex.passport.internal.SocialConfiguration

/** A way the backend lets an identifier sign in, by its [backendValue]; social ones name their network. */
enum class AuthMethod(val backendValue: String, private val social: PassportSocialConfiguration? = null) {
    PASSWORD("password"),
    OTP("otp"),
    MAGIC_LINK("magic_link"),
    SMS_CODE("sms_code"),
    SOCIAL_VKONTAKTE("social_vk", PassportSocialConfiguration.SOCIAL_VKONTAKTE),
    SOCIAL_FACEBOOK("social_fb", PassportSocialConfiguration.SOCIAL_FACEBOOK),
    SOCIAL_TWITTER("social_tw", PassportSocialConfiguration.SOCIAL_TWITTER),
    SOCIAL_ODNOKLASSNIKI("social_ok", PassportSocialConfiguration.SOCIAL_ODNOKLASSNIKI),
    SOCIAL_MAILRU("social_mr", PassportSocialConfiguration.SOCIAL_MAILRU),
    SOCIAL_GOOGLE("social_gg", PassportSocialConfiguration.SOCIAL_GOOGLE),
    SOCIAL_ESIA("social_esia", PassportSocialConfiguration.SOCIAL_ESIA);

    val isSocial: Boolean get() = social != null

    /** The social network's code, as the reports name it; empty for the other methods. */
    val networkValue: String get() = social?.providerCode.orEmpty()

    val socialLabel: Int get() = R.string.passport_social_login_button

    val socialIcon: Int get() = R.drawable.passport_social_icon

    fun toSocialConfiguration(): SocialConfiguration? = social?.let { SocialConfiguration.fromProviderCode(it.providerCode) }

    companion object {
        /** The methods of a backend answer that this SDK knows, in the backend's order. */
        fun fromBackend(values: List<String>): List<AuthMethod> = values.mapNotNull { value -> entries.firstOrNull { it.backendValue == value } }
    }
}
