package com.yandex.passport.api

/** How the user menu ended. */
sealed class UserMenuResult {
    object Cancelled : UserMenuResult()
    /** The page asked the host to open [url], with the web session's [cookies]. */
    class FinishUrl(val url: String, val cookies: String?) : UserMenuResult()
    /** The user chose the menu's item [action] (on [target]). */
    class UserMenu(val action: String, val target: String?) : UserMenuResult()
    class Error(val throwable: Throwable) : UserMenuResult()
}
