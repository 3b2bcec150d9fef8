/*
 * Turns the app's auth state into the UserState shape the Plus SDK uses, and exposes the signed-in
 * uid. The init collector writes accountState for as long as the application scope lives.
 * passportUid is an eagerly started flow mapped from accountState, so it changes whenever
 * accountState is written.
 */
package ru.yandex.mobile.gasstations.utils.plus

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import auth.AuthState
import com.yandex.plus.core.account.UserState
import ru.yandex.mobile.gasstations.data.auth.AuthManager
import scope.ApplicationScope

internal class PlusAccountProvider(
    authManager: AuthManager,
    applicationScope: ApplicationScope
) {
    /**
     * Reads as Unauthorized until the first auth state reaches the init collector.
     */
    val accountState = MutableStateFlow<UserState>(UserState.Unauthorized)

    /** The signed-in user's uid, null while no one is signed in. */
    val passportUid = accountState.map { (it as? UserState.Authorized)?.userId }
        .stateIn(applicationScope.coroutineScope(), SharingStarted.Eagerly, null)

    init {
        // Only AuthSuccess becomes Authorized, carrying the account token and passport uid.
        // Loading and pending also count as Unauthorized, so a sign-in in progress looks signed
        // out.
        authManager.observeAccountState()
            .onEach { authState ->
                accountState.value = when (authState) {
                    is AuthState.AuthSuccess ->
                        UserState.Authorized(authState.account.token, authState.credential.passportUid)
                    is AuthState.Loading,
                    is AuthState.Pending,
                    is AuthState.LoggedOut,
                    is AuthState.Unauthorized ->
                        UserState.Unauthorized
                }
            }
            .launchIn(applicationScope.coroutineScope())
    }
}
