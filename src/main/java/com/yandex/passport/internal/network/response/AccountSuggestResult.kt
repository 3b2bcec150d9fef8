package com.yandex.passport.internal.network.response

import android.os.Parcelable
import com.yandex.passport.api.PassportSocialConfiguration
import kotlinx.parcelize.Parcelize

/** The accounts the backend found for a registration's phone and names, and the ways a new account may register instead. */
@Parcelize
data class AccountSuggestResult(val suggestedAccounts: List<SuggestedAccount>, val registrationFlows: List<RegistrationFlow>) : Parcelable {

    enum class RegistrationFlow { PORTAL, NEO_PHONISH }

    /**
     * [accountType] is the account's primary alias type (6: a social network's, which [socialConfiguration] names);
     * [authMethods] are the ways it may sign in, as the start of a sign-in names them.
     */
    @Parcelize
    data class SuggestedAccount(
        val uid: Long, val login: String, val displayName: String, val avatarUrl: String, val hasPlus: Boolean, val accountType: Int,
        val authMethods: List<String>,
        val secondaryDisplayName: String? = null, val socialConfiguration: PassportSocialConfiguration? = null,
    ) : Parcelable {
        val primaryDisplayName: String get() = displayName
    }
}
