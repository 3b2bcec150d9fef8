/*
 * Models the app's sign-in as a closed set of four stateless objects, plus one success case that
 * carries the signed-in account and its credential.
 */
package auth

import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.yandex.mobile.gasstations.services.settings.UserCredential

/**
 * The app's sign-in state, as AuthManager publishes it.
 */
sealed class AuthState {
    object Loading : AuthState()

    object Pending : AuthState()

    object Unauthorized : AuthState()

    object LoggedOut : AuthState()

    data class AuthSuccess(
        val account: TankerSdkAccount,
        val credential: UserCredential,
    ) : AuthState()
}
