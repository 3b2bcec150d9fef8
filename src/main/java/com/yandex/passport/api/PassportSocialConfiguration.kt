/*
 * Names each social network by its short backend provider code. The companion adds shorter aliases
 * and looks entries up by code.
 */
package com.yandex.passport.api

/** The social network a social account signs in with. */
enum class PassportSocialConfiguration(val providerCode: String) {
    SOCIAL_VKONTAKTE("vk"),
    SOCIAL_FACEBOOK("fb"),
    SOCIAL_TWITTER("tw"),
    SOCIAL_ODNOKLASSNIKI("ok"),
    SOCIAL_MAILRU("mr"),
    SOCIAL_GOOGLE("gg"),
    SOCIAL_ESIA("esia");

    companion object {
        val VKONTAKTE = SOCIAL_VKONTAKTE
        val FACEBOOK = SOCIAL_FACEBOOK
        val TWITTER = SOCIAL_TWITTER
        val ODNOKLASSNIKI = SOCIAL_ODNOKLASSNIKI
        val MAILRU = SOCIAL_MAILRU
        val GOOGLE = SOCIAL_GOOGLE
        val ESIA = SOCIAL_ESIA

        /**
         * Returns null for a null or unknown code, such as "xx". "gg" gives SOCIAL_GOOGLE.
         */
        fun fromProviderCode(code: String?) = entries.firstOrNull { it.providerCode == code }
    }
}
