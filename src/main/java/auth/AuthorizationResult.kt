package auth

/** How the host's sign-in that the SDK asked for ended. */
sealed class AuthorizationResult {
    /** Signed in; [data] is the user's uid. */
    data class Success(val data: Long) : AuthorizationResult()

    object Cancelled : AuthorizationResult()

    object Failed : AuthorizationResult()
}
