package auth

import authorization.AuthorizationHandler
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/** Resumes the waiting sign-in request with the host's answer; answers after the first are dropped. */
class AuthorizationCallbackWrapper(private val continuation: CancellableContinuation<AuthorizationResult>) : AuthorizationHandler.LoginRequest {
    override fun onResult(result: AuthorizationResult) {
        if (continuation.isActive) continuation.resume(result)
    }
}
