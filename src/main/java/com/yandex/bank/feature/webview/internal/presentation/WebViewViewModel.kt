/*
 * Drives a web view screen: it keeps the loading status, URL, title and flags in one state object,
 * which a mapper turns into view state, and it reacts to callbacks from the web view. When the web
 * view reports it is ready, the start URL is checked and then passed to the authorization
 * interactor. The result is emitted as a side effect for the view to load, and any failure becomes
 * an error status. Later page callbacks move the status between loading, idle and error. Messages
 * posted by the page are turned into deeplinks through text templates.
 */
package com.yandex.bank.feature.webview.internal.presentation

import android.webkit.URLUtil
import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.feature.webview.api.WebViewScreenParams
import com.yandex.bank.feature.webview.internal.domain.WebAuthorizationInteractor
import deeplink.DeeplinkResolver
import effects.SideEffect
import errors.ErrorReporter
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import navigation.Router
import statemappers.ViewStateMappers
import utils.encodeUrl
import webviewdependencies.AdjustEventsSender
import webviewdependencies.WebViewActionHandler
import webviewdependencies.WebViewConfigProvider
import webviewdependencies.WebViewStorageProvider
import webviewdomain.PerformanceReporter
import webviewdomain.WebPostMessageInteractor
import webviewfactory.WebViewFactory
import webviewstate.WebViewActions
import webviewstate.WebViewState
import webviewstate.WebViewState.Status
import webviewstate.WebViewViewState

internal class WebViewViewModel(
    private val startUrl: String,
    private val screenParams: WebViewScreenParams,
    private val webViewActionHandler: WebViewActionHandler,
    private val router: Router,
    private val authInteractor: WebAuthorizationInteractor,
    private val performanceReporter: PerformanceReporter,
    private val webViewStorageProvider: WebViewStorageProvider,
    private val webPostMessageInteractor: WebPostMessageInteractor,
    private val deeplinkResolver: DeeplinkResolver,
    private val metricalReporter: AppAnalyticsReporter,
    private val adjustEventsSender: AdjustEventsSender,
    private val webViewConfigProvider: WebViewConfigProvider,
    webViewFactory: WebViewFactory,
) : BaseViewModel<WebViewViewState, WebViewState>(
    initialState = {
        WebViewState(
            status = Status.Loading,
            url = screenParams.initialUrl,
            title = screenParams.data.title,
            shouldOverrideUrlLoading = false,
            isLoaded = false,
            trackingKey = screenParams.requestKey,
        )
    },
    stateMapper = ViewStateMappers.WEB_VIEW
), WebViewActions {

    // Set after the first onWebViewReady, so later ready callbacks do not start a second immediate
    // load.
    private var pendingLoad: Boolean = false
    // A one-shot delay for a deferred reload; onWebViewReady clears it after scheduling, so a
    // delay is used at most once.
    private var pendingDelayMs: Long? = null
    // Lazy, so the factory builds a web view only when the cookie manager is first used.
    private val cookieManager by lazy { webViewFactory.create().cookieManager() }

    override fun hideLoader() {
        val status = getState().status
        // An error status is kept, so a late hide request cannot replace the error screen with the
        // idle page.
        if (status !is Status.Error) {
            updateState {
                copy(status = Status.Idle)
            }
        }
    }

    fun errorReceived(url: String, error: Throwable, code: Int?) {
        // The reporter is reset before the error details are set, so no timing left from the
        // failed load mixes with them.
        performanceReporter.reset()
        performanceReporter.setErrorParams(
            url = url,
            isMainFrame = true,
            message = error.message
        )
        updateState {
            copy(status = Status.Error(error = error, code = code))
        }
    }

    // The first call loads right away; later calls reload only when a delay is pending.
    fun onWebViewReady() {
        if (!pendingLoad) {
            loadWithAuth()
            pendingLoad = true
        } else {
            pendingDelayMs?.let {
                viewModelScope.launch {
                    delay(it)
                    loadWithAuth()
                }
            }
            pendingDelayMs = null
        }
    }

    override fun onMessageReceived(message: String) {
        // Messages that fail to parse, or whose key has no template, are dropped without any
        // effect.
        val post = webPostMessageInteractor.messageParser.parse(message) ?: return
        var action = webPostMessageInteractor.messagesProvider.messages[post.key] as String? ?: return
        // Each "{{key}}" placeholder is replaced, case-sensitively, by its URL-encoded value. For
        // example, params id=42 turn "…/{{id}}" into "…/" followed by the encoded "42".
        // Placeholders with no matching param stay in the text.
        post.params.forEach { (key, value) ->
            action = action.replace(
                oldValue = "{{$key}}",
                newValue = value.encodeUrl(),
                ignoreCase = false
            )
        }
        webPostMessageInteractor.deeplinkResolver.resolve(action)
    }

    override fun pageUpdated(url: String) {
        updateState {
            copy(url = url)
        }
        // isLoaded goes back to false on each navigation. loadWithAuth sets it to true only when
        // it starts a load.
        updateState {
            copy(isLoaded = false)
        }
    }

    override fun pageFinished(url: String) {
        updateState {
            copy(status = Status.Idle, url = url)
        }
        updateState {
            // Clears the flag that shouldOverrideUrlLoading set, so it covers only the navigation
            // in progress.
            copy(shouldOverrideUrlLoading = false)
        }
    }

    override fun onWebViewMissing(throwable: Throwable) {
        updateState {
            copy(status = Status.Error(error = throwable))
        }
    }

    override fun onDownloadStarted(sameAsOpenedUrl: Boolean) {
        viewModelScope.launch {
            // Only a download of the page that was opened closes the screen. The 1.5 s wait runs
            // in viewModelScope, so it is cancelled if the model is cleared first.
            if (sameAsOpenedUrl) {
                delay(1500)
                router.back()
            }
        }
    }

    override fun shouldOverrideUrlLoading(url: String) {
        updateState {
            copy(shouldOverrideUrlLoading = true)
        }
    }

    override fun openExternalUrl(url: String) {
        deeplinkResolver.resolve(url)
    }

    override fun sendAdjustEvent(eventName: String) {
        adjustEventsSender.send(eventName)
    }

    fun closeScreen() {
        router.back()
    }

    private fun loadWithAuth(disableSpeedUp: Boolean = false): Job {
        return viewModelScope.launch {
            // The start time is recorded before validation, so invalid URLs are timed and reported
            // as well.
            performanceReporter.startTime = System.currentTimeMillis()
            performanceReporter.analyticsReporter.reporter.reportEvent(
                "tech.webview.loading.initiated",
                mapOf("url" to startUrl)
            )
            when {
                // An invalid URL never reaches the authorizer. The screen goes straight to an
                // error with an IllegalArgumentException.
                !URLUtil.isValidUrl(startUrl) -> {
                    ErrorReporter.reportError(startUrl, null, "Invalid URL to open web view")
                    performanceReporter.setErrorParams(
                        url = startUrl,
                        isMainFrame = true,
                        message = "Invalid URL to open web view"
                    )
                    updateState {
                        copy(status = Status.Error(IllegalArgumentException("Invalid URL: $startUrl")))
                    }
                }

                else -> {
                    // The status is set to loading before authorization is awaited, so the loader
                    // shows during the auth call.
                    updateState {
                        copy(
                            status = Status.Loading,
                            url = startUrl,
                            isLoaded = true,
                        )
                    }

                    authInteractor.authorize(
                        startUrl,
                        screenParams.auth,
                        screenParams.scenario,
                        disableSpeedUp
                    ).fold(
                        onSuccess = { authorizedUrl ->
                            emitSideEffect(authorizedUrl)
                        },
                        onFailure = {
                            updateState {
                                copy(status = Status.Error(it))
                            }
                        }
                    )
                }
            }
        }
    }

    object Reload : SideEffect

    object Close : SideEffect

    // A URL for the view to load, with extra request headers. The one-argument constructor sends
    // no headers.
    class AuthorizedUrl(
        val url: String,
        val headers: Map<String, String>,
    ) : SideEffect {

        constructor(url: String) : this(url, emptyMap())
    }

    // Builds a model for one screen from its start URL and params; the other dependencies come
    // from the implementation.
    interface Factory {

        fun create(startUrl: String, screenParams: WebViewScreenParams): WebViewViewModel
    }
}
