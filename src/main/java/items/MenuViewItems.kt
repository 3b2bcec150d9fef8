package items

/** The menu's row that signs the account out. */
object LogoutButtonViewItem

/** The menu's header while no account is signed in. */
object EmptyUserInfoViewItem

/** A placeholder row while the menu loads. */
object LoadingViewItem

/** The header with no account takes the list's width as the user info header does. */
typealias EmptyUserInfoLayoutCallback = menudelegates.UserInfoAttachListener
