package com.yandex.passport.internal.network.response

/** The accounts the backend found for a registration's phone and names, and whether a new account may register instead. */
data class AccountSuggestResult(val suggestedAccounts: List<SuggestedAccount>, val canRegister: Boolean) {
    data class SuggestedAccount(val uid: Long, val login: String, val displayName: String)
}
