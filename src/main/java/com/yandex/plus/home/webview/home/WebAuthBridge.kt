package com.yandex.plus.home.webview.home

import action.NavigationAction
import auth.AuthorizationResult
import com.yandex.plus.core.account.UserState
import com.yandex.plus.home.api.authorization.AuthorizationInteractor
import com.yandex.plus.home.api.authorization.LogoutResult
import com.yandex.plus.home.navigation.NavigationReason
import com.yandex.plus.home.webview.bridge.OutMessage
import converter.ActionConverter
import diagnostic.AuthDiagnostic
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import router.ActionRouter
import urlsecurity.UrlSecurityChecker

/**
 * The home page's sign-in and log-out requests, run through the host. Answers that arrive while the
 * page is paused are held back until it resumes; after [detach] none arrive.
 */
internal class WebAuthBridge(
    private val urlSecurityChecker: UrlSecurityChecker,
    private val webViewMessageSender: PlusHomeWebPresenter,
    private val currentHost: String,
    private val authorizationInteractor: AuthorizationInteractor,
    accountStateFlow: StateFlow<UserState?>,
    authDiagnostic: AuthDiagnostic,
    private val stringActionConverter: ActionConverter<String, NavigationAction>,
    private val actionRouter: ActionRouter,
    dispatcher: CoroutineDispatcher,
) {
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    private var isPaused = false
    private val heldBack = ArrayDeque<() -> Unit>()

    /** Asks the host to sign in, with no page waiting for the answer. */
    fun requestAuthorization() {
        scope.launch { authorizationInteractor.requestAuthorization() }
    }

    /**
     * After the host's sign-in the page's callback link is opened, when it is a link of the page's
     * own host, and the pay button is updated; a sign-in that did not succeed cancels the payment.
     */
    fun authorize(outMessage: OutMessage.NeedAuthorization, onCancelled: () -> Unit, onAuthorized: () -> Unit) {
        scope.launch {
            val result = authorizationInteractor.requestAuthorization()
            deliver {
                if (result is AuthorizationResult.Success) {
                    if (urlSecurityChecker.isSecure(outMessage.callbackUrl, currentHost)) {
                        val action = stringActionConverter.convert(outMessage.callbackUrl)
                        actionRouter.route(action, NavigationReason.WEBVIEW_JS_MESSAGE, scope)
                    } else {
                        webViewMessageSender.sendToWebView("untrusted callback url")
                    }
                    onAuthorized()
                } else {
                    onCancelled()
                }
            }
        }
    }

    /** Asks the host to log out; [onResult] is told whether the host did. */
    fun logout(outMessage: OutMessage.LogoutRequest, onResult: (Boolean) -> Unit) {
        scope.launch {
            val result = authorizationInteractor.requestLogout()
            deliver { onResult(result == LogoutResult.SUCCESS) }
        }
    }

    fun pause() {
        isPaused = true
    }

    fun resume() {
        isPaused = false
        while (heldBack.isNotEmpty()) heldBack.removeFirst().invoke()
    }

    fun detach() {
        heldBack.clear()
        scope.cancel()
    }

    private fun deliver(answer: () -> Unit) {
        if (isPaused) heldBack.addLast(answer) else answer()
    }
}
