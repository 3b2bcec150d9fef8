package com.yandex.plus.pay.internal.model

/** The signed-in user's avatar. */
data class PlusPayUserAvatarInfo(val avatarUrl: String?)

/** The family-invite web page to open, or why there is none. */
sealed class PlusPayWebFamilyInviteResult {
    data class Success(val url: String, val callbackUrl: String?) : PlusPayWebFamilyInviteResult()
    data class Cancelled(val reason: String) : PlusPayWebFamilyInviteResult()
}

/** How the contacts-collection page is shown. */
data class PlusPayWebCollectContactsParams(val pageTheme: PageTheme) {
    enum class PageTheme { LIGHT, DARK }
}

/** The contacts-collection web page to open. */
data class PlusPayWebCollectContactsResult(val url: String)
