/*
 * Connects an embedded SDK's login requests to the app's AuthManager. On construction it registers
 * itself with the SDK through SdkAuthBridge and listens to account-state changes in the
 * application scope. requestLogin stores one pending callback and opens the login screen. The next
 * state emission passes the token to that callback on success and clears the callback in every
 * case. Token requests and logout go straight to AuthManager.
 */
package ru.yandex.mobile.gasstations.data.auth

import android.content.Context
import android.content.Intent
import auth.AuthState
import destinations.AuthScreen
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.api.LoginCallback
import ru.elranor.android.sdk.navigator.api.LoginRequester
import ru.elranor.android.sdk.navigator.api.SdkAuthBridge
import ru.yandex.mobile.gasstations.view.login.AuthAction
import scope.ApplicationScope

/**
 * Реализация логики авторизации
 */
internal class LoginRequestManager(
    private val authManager: AuthManager,
    private val appContext: Context,
    applicationScope: ApplicationScope
) : LoginRequester {

    /**
     * Only one callback is held, so a second requestLogin before any state change replaces the
     * first, and the first never gets a reply.
     */
    private var loginCallback: LoginCallback? = null

    init {
        TankerSdk.mapController = SdkAuthBridge(this)
        authManager.observeAccountState()
            .onEach { state ->
                if (state is AuthState.AuthSuccess) {
                    // A success with a null account delivers nothing, but the callback is still
                    // cleared below.
                    state.account?.let { account ->
                        loginCallback?.onTokenReceived(account.token)
                    }
                }
                // Колбэк одноразовый: сбрасывается при любом изменении состояния
                loginCallback = null
            }.launchIn(applicationScope.coroutineScope())
    }

    override suspend fun requestNewToken(
        accountId: Long,
        clientId: String,
        clientSecret: String
    ): String {
        return authManager.getTokenByCredentials(
            moduleId = accountId,
            username = clientId,
            password = clientSecret
        ).value
    }

    /** An embedded SDK's logout signs the app out, as the plus SDK's does. */
    override suspend fun logout() = authManager.logout(dropToken = true)

    override fun requestLogin(callback: LoginCallback) {
        loginCallback = callback
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from an application
        // Context rather than an Activity.
        appContext.startActivity(
            AuthScreen(AuthAction.Login)
                .createIntent(appContext)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

}
