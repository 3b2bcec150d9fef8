package auth

import com.yandex.plus.home.api.authorization.LogoutResult
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/** Resumes the waiting log-out request with the host's answer; answers after the first are dropped. */
class LogoutCallbackWrapper(private val continuation: CancellableContinuation<LogoutResult>) {
    fun onResult(result: LogoutResult) {
        if (continuation.isActive) continuation.resume(result)
    }
}
