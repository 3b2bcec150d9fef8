package authorization

import auth.AuthorizationCallback
import auth.AuthorizationCallbackWrapper
import auth.AuthorizationResult

/** The host's sign-in as the plus SDK asks for it: each request of the SDK comes as a [LoginRequest]. */
interface AuthorizationHandler : AuthorizationCallback {
    /** A change of the host's sign-in. */
    class StatusEvent

    /** One sign-in request of the SDK, answered once. */
    interface LoginRequest {
        fun onResult(result: AuthorizationResult)
    }

    fun onStatusChanged(listenerEvent: StatusEvent)

    fun onLoginRequested(event: LoginRequest)

    override fun requestAuthorization(callback: AuthorizationCallbackWrapper) = onLoginRequested(callback)
}
