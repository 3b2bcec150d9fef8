package com.yandex.plus.pay.internal.model

/** The signed-in user's avatar. */
data class PlusPayUserAvatarInfo(val avatarUrl: String?)

/** The family-invite web page to open with its skip button's text, or why there is none. */
sealed class PlusPayWebFamilyInviteResult {
    data class Success(val url: String, val skipText: String?) : PlusPayWebFamilyInviteResult()
    data class Cancelled(val reason: Reason) : PlusPayWebFamilyInviteResult() {
        enum class Reason {
            MAX_FAMILY_MEMBERS, USER_HAS_NO_FAMILY, USER_IS_A_FAMILY_CHILD, USER_REGION_IS_NOT_SUPPORTED, UNKNOWN_REASON;

            val description: String get() = name.lowercase()
        }
    }
}

/** How the contacts-collection page is shown. */
data class PlusPayWebCollectContactsParams(val pageTheme: PageTheme) {
    enum class PageTheme { LIGHT, DARK }
}

/** The contacts-collection page's [url] with its skip button's text, unless the user's contacts are [alreadyCollected]. */
data class PlusPayWebCollectContactsResult(val url: String, val skipText: String?, val alreadyCollected: Boolean)
