/*
 * Connects the Plus SDK to the app's own auth and payment parts. One method builds the PlusSdk
 * from a config whose authorized URLs come from AuthManager. Another builds the TaskExecutor that
 * sends the SDK's login and logout requests to the app. Login requests go to LoginRequestManager,
 * and logout runs in a coroutine on the main thread.
 */
package ru.yandex.mobile.gasstations.di.module.plus

import androidx.fragment.app.FragmentActivity

import auth.LogoutCallbackWrapper

import authorization.AuthorizationHandler

import com.yandex.plus.core.config.Environment
import com.yandex.plus.home.PlusSdk
import com.yandex.plus.home.api.PlusSdkConfig
import com.yandex.plus.home.api.authorization.LogoutResult
import com.yandex.plus.home.api.lifecycle.ActivityLifecycle
import com.yandex.plus.ui.core.theme.PlusTheme

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import login.LoginResultCallback

import paymentmethods.PaymentMethodsFacade

import plusdependencies.TaskExecutor

import pluspay.PlusPaySdkAdapterProvider

import rewards.RewardedCallback

import ru.elranor.android.sdk.navigator.TankerSdk
import ru.yandex.mobile.gasstations.data.auth.AuthManager
import ru.yandex.mobile.gasstations.data.auth.LoginRequestManager
import ru.yandex.mobile.gasstations.utils.plus.PlusAccountProvider
import ru.yandex.mobile.gasstations.utils.plus.PlusImageLoaderImpl

class PlusSdkModule {

    internal fun providePlusSdk(
        activity: FragmentActivity,
        authManager: AuthManager,
        accountProvider: PlusAccountProvider,
        imageLoader: PlusImageLoaderImpl,
        plusPaySdkAdapterProvider: PlusPaySdkAdapterProvider,
    ): PlusSdk {
        // The SDK environment follows TankerSdk's: TESTING when it reports testing and PRODUCTION
        // otherwise. Inside the URL lambda the Long uid is turned into a String before it reaches
        // AuthManager, so uid 42 is passed as "42".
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

    internal fun providePlusSdkComponentDependencies(
        activity: FragmentActivity,
        plusPaymentMethodsFacade: PaymentMethodsFacade,
        loginRequestManager: LoginRequestManager,
        authManager: AuthManager,
    ): TaskExecutor {
        // Reward events go to EmptyCallback and are dropped. Login and logout go to LoginHandler.
        return TaskExecutor(
            rewardedCallback = EmptyCallback(),
            activityHelper = ActivityLifecycle(activity),
            // No payments service is provided.
            paymentsServiceProvider = { null },
            paymentMethodsFacade = plusPaymentMethodsFacade,
            loginHandler = LoginHandler(loginRequestManager, authManager)
        )
    }

    /**
     * Kept as a class because the callback slot needs a RewardedCallback even when rewards are not
     * used.
     */
    class EmptyCallback : RewardedCallback {
        override fun onRewarded() {}
    }

    internal class LoginHandler(
        private val loginRequestManager: LoginRequestManager,
        private val authManager: AuthManager
    ) : AuthorizationHandler {
        /**
         * Status changes are ignored, so this handler reacts only to login and logout requests.
         */
        override fun onStatusChanged(listenerEvent: AuthorizationHandler.StatusEvent) {}

        override fun onLoginRequested(event: AuthorizationHandler.LoginRequest) {
            loginRequestManager.requestLogin(LoginResultCallback(authManager, event))
        }

        /** The SDK's log-out (the home page asks for it) logs the app's user out. */
        override fun requestLogout(callback: LogoutCallbackWrapper) {
            // A new MainScope is made on each call, so the logout runs on the main dispatcher and
            // requestLogout returns before it finishes.
            MainScope().launch {
                authManager.logout(dropToken = true)
                // SUCCESS is reported only after logout returns. If logout throws, the callback is
                // never called.
                callback.onResult(LogoutResult.SUCCESS)
            }
        }
    }
}
