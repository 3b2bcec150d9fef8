package com.yandex.passport.internal.properties

import com.yandex.passport.api.AccountListShowMode

/** How the account list looks and what it offers. */
data class AccountListProperties(
    val showMode: AccountListShowMode = AccountListShowMode.FULLSCREEN,
    val appearance: String = "default",
    val controls: String = "add_account",
    val badges: String = "none",
    val showPlus: Boolean = true,
)

/** How the sign-in screens look. */
data class VisualProperties(
    val accountListProperties: AccountListProperties = AccountListProperties(),
    val accountHint: String? = null,
    /** Whether the sign-in screens offer social networks. */
    val isSocialAuthorizationEnabled: Boolean = true,
    /** The header of the registration screens; theirs by default. */
    val regMessage: String? = null,
)
