/*
 * Maps each sign-in screen to its layout resource; the getters hold no state, so every read
 * returns the same resource id.
 */
package com.yandex.passport.internal.ui.domik

import com.yandex.passport.R

/** The layouts of the sign-in screens. */
class DomikDesignProvider {
    val enterPasswordLayout: Int get() = R.layout.passport_fragment_domik_enter_password
    val passwordLayoutId: Int get() = R.layout.passport_fragment_domik_choose_password
    val accountSuggestions: Int get() = R.layout.passport_fragment_domik_account_suggestions
    val layout: Int get() = R.layout.passport_fragment_domik_password_creation
}
