package auth

/** The host's sign-in and log-out, which the SDK asks for and which answer through the wrappers. */
interface AuthorizationCallback {
    fun requestAuthorization(callback: AuthorizationCallbackWrapper)

    fun requestLogout(callback: LogoutCallbackWrapper)
}
