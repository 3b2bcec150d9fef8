/*
 * Keeps the messenger SDK's account in step with the app's auth state, and lets the messenger ask
 * the app to log in. A flow started in init watches AuthManager and pushes each sign-in or
 * sign-out to MessengerSdk. refreshAccount reads the current state once and pushes it the same
 * way. loginAccount works the other way, handing a passport uid to AuthManager. Both directions
 * take the environment from the app component's environment provider, which is read again on every
 * call.
 */
package com.yandex.messaging.sdk

import android.content.Context
import auth.AuthState
import com.yandex.messaging.MessengerAccountSource
import com.yandex.messaging.auth.AuthEnvironment
import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.api.PassportUid
import dependencies.AppDependencies
import di.AppComponentImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.plus
import account.Uid as CommunicationFullScreenInfoBinding
import ru.elranor.utils.extensions.wrapFlow
import ru.yandex.mobile.gasstations.data.auth.AuthManager

class YandexMessengerAccountProvider(
    private val context: Context,
    private val authManager: AuthManager
) : MessengerAccountSource {

    /**
     * An AuthSuccess state with a non-null uid signs the messenger in and LoggedOut signs it out;
     * other uid-less states pass the filter but change nothing here.
     */
    init {
        // Loading states are skipped; a sign-in or a sign-out updates the messenger account
        authManager.observeAccountState()
            .filter { it !is AuthState.Loading }
            .distinctUntilChanged()
            .wrapFlow()
            .onEach {
                // uid is null for every state other than AuthSuccess, and also for an AuthSuccess
                // whose account or uid is null.
                val uid = (it as? AuthState.AuthSuccess)?.account?.uid
                if (uid != null) {
                    MessengerSdk(context).onAccountChanged(
                        CommunicationFullScreenInfoBinding(
                            environment = getPassportEnvironment().toAuthEnvironment(),
                            uid = uid
                        )
                    )
                } else if (it is AuthState.LoggedOut) {
                    MessengerSdk(context).onAccountChanged(null)
                }
            }
            // Dispatched, not run at once: this is built while the SDK's component is, which each account change reads.
            .launchIn((AppDependencies.appComponent() as AppComponentImpl).applicationScope + Dispatchers.Main)
    }

    /**
     * Unlike the observer in init, this sends null for any state without a success uid, including
     * Loading, so the messenger is signed out in those cases.
     */
    override fun refreshAccount() =
        MessengerSdk(context).onAccountChanged(
            (authManager.getAccountState() as? AuthState.AuthSuccess)
                ?.account
                ?.uid
                ?.let { uid ->
                    CommunicationFullScreenInfoBinding(
                        environment = getPassportEnvironment().toAuthEnvironment(),
                        uid = uid
                    )
                }
        )

    /**
     * A null account does nothing. Nothing is sent to the messenger here; the uid reaches it only
     * if AuthManager later reports an AuthSuccess through observeAccountState.
     */
    override fun loginAccount(newAccount: CommunicationFullScreenInfoBinding?) {
        newAccount?.let {

            authManager.login(
                PassportUid.Factory.from(
                    getPassportEnvironment().passportEnvironment,
                    newAccount.uid
                )
            )
        }
    }

    /**
     * The argument is forwarded unchanged, so null signs the messenger out and a non-null account
     * becomes the current one.
     */
    override fun clearAccount(account: CommunicationFullScreenInfoBinding?) = MessengerSdk(context).onAccountChanged(account)

    /**
     * Only TESTING maps to Testing; every other passport environment, for example PRODUCTION, maps
     * to Production.
     */
    private fun KPassportEnvironment.toAuthEnvironment(): AuthEnvironment {
        return when (this) {
            KPassportEnvironment.TESTING -> {
                AuthEnvironment.Testing
            }
            else -> AuthEnvironment.Production
        }
    }

    /**
     * The cast requires the app component to be an AppComponentImpl, or it throws
     * ClassCastException.
     */
    private fun getPassportEnvironment(): KPassportEnvironment {
        return (AppDependencies.appComponent() as AppComponentImpl).environmentProvider().getPassportEnv()
    }
}
