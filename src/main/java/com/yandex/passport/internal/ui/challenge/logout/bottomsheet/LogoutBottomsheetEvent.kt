package com.yandex.passport.internal.ui.challenge.logout.bottomsheet

import com.yandex.passport.internal.properties.LogoutProperties
import com.yandex.passport.internal.ui.challenge.logout.LogoutBehaviour

/** What the logout sheet asks of its screen. */
internal sealed class LogoutBottomsheetEvent {
    object Dismiss : LogoutBottomsheetEvent()
    data class Logout(val properties: LogoutProperties, val behaviour: LogoutBehaviour) : LogoutBottomsheetEvent()
    data class DeleteAccount(val properties: LogoutProperties) : LogoutBottomsheetEvent()

    /** Show the options: logging out of every app unless [canRelink] is false, deleting the account if [canDeleteAccount]. */
    data class PhoneOption(val canRelink: Boolean, val canDeleteAccount: Boolean) : LogoutBottomsheetEvent()
}

/** What the user does on the logout sheet. */
internal enum class LogoutBottomsheetWish { COLLAPSE, CANCEL, LOGOUT_THIS_APP, LOGOUT_ALL_APPS, DELETE_ACCOUNT }

/** The sheet's four buttons' actions: this app, every app, delete, cancel. */
internal class Callbacks(
    val firstAction: suspend () -> Unit,
    val secondAction: suspend () -> Unit,
    val thirdAction: suspend () -> Unit,
    val fourthAction: suspend () -> Unit,
)
