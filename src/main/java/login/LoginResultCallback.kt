package login

import auth.AuthState
import auth.AuthorizationResult
import authorization.AuthorizationHandler
import ru.elranor.android.sdk.navigator.api.LoginCallback
import ru.yandex.mobile.gasstations.data.auth.AuthManager

/**
 * Answers the plus SDK's sign-in request when the app's login screen hands back a token: the
 * signed-in user's uid, or failed when the app holds no signed-in user.
 */
class LoginResultCallback(
    private val authManager: AuthManager,
    private val callback: AuthorizationHandler.LoginRequest,
) : LoginCallback {
    override fun onTokenReceived(token: String) {
        val uid = (authManager.getAccountState() as? AuthState.AuthSuccess)?.credential?.passportUid
        callback.onResult(if (uid != null) AuthorizationResult.Success(uid) else AuthorizationResult.Failed)
    }
}
