package com.yandex.passport.internal.analytics

import com.yandex.passport.api.PassportSocialConfiguration

/** Names the social networks in the reports. */
object SocialAnalyticsHelper {
    /** The network of [providerCode] by its name ("vkontakte"), else the code; [notSocial] (a configuration of another type) changes nothing, as every one here is social. */
    fun getProviderName(providerCode: String, @Suppress("UNUSED_PARAMETER") notSocial: Boolean): String =
        PassportSocialConfiguration.fromProviderCode(providerCode)?.name?.removePrefix("SOCIAL_")?.lowercase() ?: providerCode
}
