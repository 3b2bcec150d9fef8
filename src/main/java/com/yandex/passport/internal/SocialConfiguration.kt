package com.yandex.passport.internal

/** A social network an account can sign in with; [providerCode] is its backend code, such as "vk". */
data class SocialConfiguration(val providerCode: String, val type: Type = Type.SOCIAL) {
    /** How the network signs in: on its page (all of them here). */
    enum class Type { SOCIAL }


    companion object {
        fun fromProviderCode(providerCode: String) = SocialConfiguration(providerCode)
    }
}
