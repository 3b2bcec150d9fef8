package ru.yandex.mobile.gasstations.di.module.plus

import androidx.fragment.app.FragmentActivity

import auth.AuthState
import auth.AuthorizationCallback
import auth.AuthorizationCallbackWrapper
import auth.AuthorizationResult
import auth.LogoutCallbackWrapper

import com.yandex.plus.core.config.Environment
import com.yandex.plus.home.PlusSdk
import com.yandex.plus.home.api.PlusSdkConfig
import com.yandex.plus.home.api.authorization.LogoutResult
import androidx.lifecycle.lifecycleScope
import com.yandex.plus.home.api.lifecycle.ActivityLifecycle
import com.yandex.plus.ui.core.theme.PlusTheme

import destinations.AuthScreen

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import paymentmethods.PaymentMethodsFacade

import pluspay.PlusPaySdkAdapterProvider

import ru.elranor.android.sdk.navigator.TankerSdk
import ru.yandex.mobile.gasstations.data.auth.AuthManager
import ru.yandex.mobile.gasstations.utils.plus.PlusAccountProvider
import ru.yandex.mobile.gasstations.utils.plus.PlusImageLoaderImpl
import ru.yandex.mobile.gasstations.view.login.AuthAction

import sdk.PlusComponentDependencies

class PlusSdkModule {

    internal fun providePlusSdk(
        activity: FragmentActivity,
        authManager: AuthManager,
        accountProvider: PlusAccountProvider,
        imageLoader: PlusImageLoaderImpl,
        plusPaySdkAdapterProvider: PlusPaySdkAdapterProvider,
    ): PlusSdk {
        // Any environment that is not testing, including unexpected values, maps to PRODUCTION.
        // Inside the URL callback the numeric uid is passed to authManager as its decimal string.
        return PlusSdk.create(
            PlusSdkConfig(
                activity = activity,
                environment = if (TankerSdk.environment.isTesting()) Environment.TESTING else Environment.PRODUCTION,
                serviceName = "zapravki",
                accountState = accountProvider.accountState,
                passportUid = accountProvider.passportUid,
                // Blocks the calling thread until the authorized URL is resolved.
                getAuthorizedUrlWithRetry = { url: String, tld: String, uid: Long ->
                    runBlocking { authManager.getAuthorizedUrl(url, tld, uid.toString()) }
                },
                theme = MutableStateFlow(PlusTheme.AUTO),
                plusPaySdkAdapterProvider = plusPaySdkAdapterProvider,
                imageLoader = imageLoader,
            )
        )
    }

    /**
     * The main screen's lifecycle, the app's sign-in and the card choice, for the SDK's component.
     */
    fun providePlusSdkComponentDependencies(
        activity: FragmentActivity,
        plusPaymentMethodsFacade: PaymentMethodsFacade,
        authManager: AuthManager,
    ): PlusComponentDependencies {
        return PlusComponentDependencies(
            ActivityLifecycle(activity),
            LoginHandler(activity, authManager),
            plusPaymentMethodsFacade,
        )
    }

    class LoginHandler(
        private val activity: FragmentActivity,
        private val authManager: AuthManager
    ) : AuthorizationCallback {
        /**
         * Opens the app's sign-in screen; the first settled state that follows answers the request: the
         * signed-in uid, else cancelled.
         */
        override fun requestAuthorization(callback: AuthorizationCallbackWrapper) {
            activity.startActivity(AuthScreen(AuthAction.Login).createIntent(activity))
            activity.lifecycleScope.launch {
                val state = authManager.observeAccountState().drop(1).first { it !is AuthState.Loading && it !is AuthState.Pending }
                val uid = (state as? AuthState.AuthSuccess)?.credential?.passportUid
                callback.onResult(if (uid != null) AuthorizationResult.Success(uid) else AuthorizationResult.Cancelled)
            }
        }

        override fun requestLogout(callback: LogoutCallbackWrapper) {
            MainScope().launch {
                authManager.logout(dropToken = true)
                callback.onResult(LogoutResult.SUCCESS)
            }
        }
    }
}
