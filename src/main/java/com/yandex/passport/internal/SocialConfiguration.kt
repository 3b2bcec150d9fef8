package com.yandex.passport.internal

/** A social network an account can sign in with; [providerCode] is its backend code, such as "vk". */
data class SocialConfiguration(val providerCode: String) {
    companion object {
        fun fromProviderCode(providerCode: String) = SocialConfiguration(providerCode)
    }
}
