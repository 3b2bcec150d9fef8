package auth

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/** Resumes the waiting sign-in request with the host's answer; answers after the first are dropped. */
class AuthorizationCallbackWrapper(private val continuation: CancellableContinuation<AuthorizationResult>) {
    fun onResult(result: AuthorizationResult) {
        if (continuation.isActive) continuation.resume(result)
    }
}
