package ru.yandex.mobile.gasstations.utils.plus

import kc1.ApplicationScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import auth.AuthState
import mm0.UserState
import ru.yandex.mobile.gasstations.data.auth.AuthManager

internal class PlusAccountProvider(
    authManager: AuthManager,
    applicationScope: ApplicationScope
) {
    /**
     * Starts as Unauthorized, so readers get a value before the first auth state arrives.
     */
    val accountState = MutableStateFlow<UserState>(UserState.Unauthorized)

    init {
        // Loading maps to Unauthorized, so no token is published until auth succeeds.
        authManager.observeAccountState()
            .onEach { authState ->
                accountState.value = when (authState) {
                    is AuthState.AuthSuccess ->
                        UserState.Authorized(authState.token.value(), authState.account.uid())
                    is AuthState.Loading,
                    is AuthState.Unauthorized ->
                        UserState.Unauthorized
                }
            }
            .launchIn(applicationScope.scope)
    }
}
