/*
 * Turns an auto-login result into either a login by uid or an Unauthorized account state.
 */
package ru.yandex.mobile.gasstations.view.main

import auth.AuthState
import com.yandex.passport.api.g_2
import ru.yandex.mobile.gasstations.data.auth.AuthManager

internal fun MainViewModel.onAutoLoginResult(result: Result<g_2>) {
    val exception = result.exceptionOrNull()
    if (exception == null) {
        // getOrThrow cannot throw here because the exception was null.
        authManager.loginWithManager(result.getOrThrow().uid)
    } else {
        logger.reportError(exception::class.java.simpleName, exception)
        authManager.accountState.value = AuthState.Unauthorized
    }
}
