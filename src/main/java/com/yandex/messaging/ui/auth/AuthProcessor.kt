/*
 * Drives one authorization attempt. startAuth registers two result callbacks on the brick under
 * request codes derived from this object, then subscribes a listener to the authorization
 * observable. When the listener reports login required or a limited account, it launches a
 * passport intent through the brick, and the result comes back through the matching callback. Each
 * branch that ends the flow checks pending, removes both callbacks, closes the subscription and
 * calls one hook, so cleanup and hooks run at most once per startAuth. Wrapper builds a
 * CallbackAuthProcessor from its dependencies and starts it with passport enabled.
 */
package com.yandex.messaging.ui.auth

import android.app.Activity
import android.content.Intent
import com.yandex.messaging.internal.auth.AuthorizationObservable
import disposable.Disposable
import disposable.EmptyDisposable
import passport.AuthorizationListener
import passport.PassportActivityResultProcessor
import passport.PassportIntentProvider

abstract class AuthProcessor(
    private val config: Configuration,
    private val authStarterBrick: AuthStarterBrick,
    private val authorizationObservable: AuthorizationObservable,
    private val passportIntentProvider: PassportIntentProvider,
    private val passportActivityResultProcessor: PassportActivityResultProcessor,
) {
    /**
     * When isLimitedPassportAllowed is true, a limited account ends the flow. When it is false, a
     * limited account triggers the bind-phone intent instead.
     */
    data class Configuration(
        val isLimitedPassportAllowed: Boolean = true
    )

    class Wrapper(
        val authStarterBrick: AuthStarterBrick,
        val authorizationObservable: AuthorizationObservable,
        val passportIntentProvider: PassportIntentProvider,
        val passportActivityResultProcessor: PassportActivityResultProcessor,
    ) {
        /**
         * The processor is built and started here, and Wrapper keeps no reference to it.
         */
        fun withAuth(
            configuration: Configuration,
            onSuccess: () -> Unit,
            onError: () -> Unit = {},
        ) {
            CallbackAuthProcessor(
                configuration,
                onSuccess,
                onError,
                authStarterBrick,
                authorizationObservable,
                passportIntentProvider,
                passportActivityResultProcessor,
            ).startAuth(true)
        }
    }

    /**
     * True while the attempt is undecided. Every ending branch runs cleanup and a hook only while
     * it is true, then sets it to false, so a second ending event does nothing.
     */
    private var pending = true
    /**
     * Set by every cancelRequest. startAuth clears it just before subscribing, so afterwards it
     * shows whether the listener ended the flow during subscribe.
     */
    private var cancelRequested = false

    /**
     * The codes are taken from hashCode on first use. For example, a hash of 1000 gives 1000 for
     * login and 1001 for bind-phone, so the two callbacks never share a key.
     */
    private val loginRequestCode by lazy { hashCode() }
    private val bindPhoneRequestCode by lazy { loginRequestCode + 1 }

    private var authRequest: Disposable = EmptyDisposable

    protected abstract val loginHint: String
    protected open fun onLoginFailed() {}
    protected open fun onLoginCanceled() {}

    /**
     * Swapping in EmptyDisposable means a repeated call closes the placeholder rather than the old
     * subscription again.
     */
    private fun cancelRequest() {
        authRequest.close()
        authRequest = EmptyDisposable
        cancelRequested = true
    }

    private fun unregisterCallbacks() {
        authStarterBrick.callbacks.remove(loginRequestCode)
        authStarterBrick.callbacks.remove(bindPhoneRequestCode)
    }

    /**
     * Receives bind-phone results. RESULT_OK is forwarded to the processor and leaves the flow
     * pending. Any other code ends the flow as a failure.
     */
    private inner class PassportResultHandler : AuthStarterBrick.ResultCallback {
        override fun onActivityResult(
            resultCode: Int,
            data: Intent?,
        ) {
            if (resultCode == Activity.RESULT_OK) {
                passportActivityResultProcessor.onBindPhoneResult(resultCode)
            } else {
                if (pending) {
                    unregisterCallbacks()
                    cancelRequest()
                    onLoginFailed()
                }
                pending = false
            }
        }

        override fun onCancel() {
        }
    }

    /**
     * Receives login results. The processor interprets them, and a false return ends the flow as a
     * failure.
     */
    private inner class PassportResultFallback : AuthStarterBrick.ResultCallback {
        override fun onActivityResult(
            resultCode: Int,
            data: Intent?,
        ) {
            if (!passportActivityResultProcessor.processLoginResult(resultCode, data)) {
                if (pending) {
                    unregisterCallbacks()
                    cancelRequest()
                    onLoginFailed()
                }
                pending = false
            }
        }

        override fun onCancel() {
        }
    }

    /**
     * passportEnabled decides whether passport intents are launched or the callbacks are just
     * removed.
     */
    private inner class AuthListener(
        private val passportEnabled: Boolean,
    ) : AuthorizationListener {
        override fun onAuthorized() {
            if (pending) {
                unregisterCallbacks()
                cancelRequest()
                onLoginCanceled()
            }
            pending = false
        }

        override fun onAccountChanged() {
        }

        override fun onLoggedOut() {
        }

        override fun onLoginRequired() {
            if (passportEnabled) {
                // A null intent launches nothing and leaves the flow pending.
                val passportIntent = passportIntentProvider.createLoginIntent(loginHint)
                passportIntent?.let { authStarterBrick.launchWhenVisible(it, loginRequestCode) }
            } else {
                unregisterCallbacks()
            }
        }

        override fun onLimitedAccount() {
            if (config.isLimitedPassportAllowed) {
                if (pending) {
                    unregisterCallbacks()
                    cancelRequest()
                    onLoginCanceled()
                }
                pending = false
            } else if (passportEnabled) {
                // A null bind-phone intent launches nothing and leaves the flow pending.
                val bindPhoneIntent = passportIntentProvider.createBindPhoneIntent(null)
                bindPhoneIntent?.let { authStarterBrick.launchWhenVisible(it, bindPhoneRequestCode) }
            } else {
                unregisterCallbacks()
            }
        }
    }

    /**
     * The callbacks are registered before subscribing, so results from intents launched during
     * subscribe find them. cancelRequest closes any earlier subscription before the new one is
     * taken.
     */
    fun startAuth(passportEnabled: Boolean) {
        pending = true
        authStarterBrick.registerCallback(loginRequestCode, PassportResultFallback())
        authStarterBrick.registerCallback(bindPhoneRequestCode, PassportResultHandler())
        cancelRequest()
        cancelRequested = false
        authRequest = authorizationObservable.subscribe(AuthListener(passportEnabled))
        // The listener may already have finished the request while subscribing.
        if (cancelRequested) {
            // This closes the subscription just returned. A cancel that happened during subscribe
            // could only close the placeholder that authRequest held at that time.
            cancelRequest()
        }
    }
}
