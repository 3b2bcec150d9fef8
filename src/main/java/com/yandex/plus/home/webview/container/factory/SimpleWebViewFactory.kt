/*
 * Builds simple web view screens by combining long-lived dependencies, given once to the factory's
 * constructor, with per-page arguments given to each newSimpleView call. Data moves in three
 * steps: the url, transparency flag and from value become a WebViewRequest. That request, a
 * URI-building lambda and the loading-related dependencies become SimpleWebViewParams. Those
 * params, the UI callbacks and the view-level dependencies become the returned
 * SimpleWebViewLayout. The factory keeps only read-only properties, so calls share no changing
 * state and each call builds new request, params, link handler and layout objects.
 */
package com.yandex.plus.home.webview.container.factory

import android.content.Context
import com.yandex.plus.home.api.lifecycle.ActivityLifecycle
import com.yandex.plus.home.benchmark.ViewLoadingBenchmark as BenchmarkTracker
import com.yandex.plus.home.webview.WebViewOpenFormat
import com.yandex.plus.home.webview.authorization.AuthorizationController
import com.yandex.plus.home.webview.simple.SimpleWebViewLayout
import com.yandex.plus.home.webview.simple.SimpleWebViewParams
import com.yandex.plus.home.webview.toolbar.ToolbarOptions
import com.yandex.plus.core.utils.SslErrorResolver as PlusHomeBridge
import webhost.StartForResultManager as PlusStateReporter
import accessibility.AccessibilityFocusController as PlusHomeNavigation
import webstat.WebViewStat as WebViewSettings
import uricreator.UriCreatorFactory as PlusSdkExperiments
import security.PlusLoadingState
import webviewdiagnostic.WebViewDiagnostic as WebViewAnalytics
import kotlinx.coroutines.CoroutineDispatcher
import billing.GoogleBillingConfig
import animation.PlusHomeLogger
import strings.StringsResolver as PlusHomeTheme
import converter.ActionConverter as UrlMapper
import action.PlusAction
import router.ActionRouter
import viewcontainer.ViewContainerFactoryParams
import viewcontainer.ViewContainerParams
import links.WebViewLinkHandler
import request.WebViewRequest

/**
 * Every layout built by this factory shares these dependencies. Nullable ones such as context,
 * benchmark, authorization, urlMapper and the URL security params are forwarded without checks, so
 * their null handling lies with the receiving classes.
 */
internal class SimpleWebViewFactory(
    private val context: Context?,
    private val activityLifecycle: ActivityLifecycle,
    private val accessibilityFocusController: PlusHomeNavigation,
    private val webViewDiagnostic: WebViewAnalytics,
    private val benchmark: BenchmarkTracker?,
    private val authorization: AuthorizationController?,
    private val configProvider: ActionRouter?,
    private val urlMapper: UrlMapper<String, PlusAction>?,
    private val startForResultManager: PlusStateReporter,
    private val stringsResolver: PlusHomeTheme,
    private val timeoutMillis: Long,
    private val serviceName: String,
    private val versionName: String,
    private val webViewStat: WebViewSettings,
    private val uriCreatorFactory: PlusSdkExperiments,
    private val mainDispatcher: CoroutineDispatcher,
    private val sslErrorResolver: PlusHomeBridge,
    private val urlSecurityChecker: PlusLoadingState,
    private val urlSecurityConfig: ViewContainerParams?,
    private val urlSecurityPolicy: ViewContainerFactoryParams?,
    private val viewVisibilityAnimator: PlusHomeLogger
) {

    /**
     * The callbacks are nullable and passed on unchanged; the toolbar options, open format and
     * billing config apply only to the layout built by this call.
     */
    fun newSimpleView(
        url: String,
        isTransparent: Boolean,
        from: String,
        onClose: (() -> Unit)?,
        onBack: (() -> Unit)?,
        onError: (() -> Unit)?,
        onFinish: (() -> Unit)?,
        options: ToolbarOptions,
        openFormat: WebViewOpenFormat,
        googleBillingConfig: GoogleBillingConfig,
    ): SimpleWebViewLayout {
        // A new link handler is made per call so that this call's onError, together with the
        // shared urlSecurityPolicy and stringsResolver, belongs to this layout alone.
        val linkHandler = WebViewLinkHandler(urlSecurityPolicy, stringsResolver, onError)
        val request = WebViewRequest(url, isTransparent, from)
        // getUri is stored as a lambda, so no URI is built here; versionName, serviceName and this
        // call's googleBillingConfig are captured and applied to whatever original URI the caller
        // later passes in.
        val params = SimpleWebViewParams(
            request = request,
            // Builds the final page URI from the original one
            getUri = { originalUri ->
                uriCreatorFactory.createSimpleUri(
                    originalUri,
                    versionName,
                    serviceName,
                    googleBillingConfig
                )
            },
            authorization = authorization,
            timeoutMillis = timeoutMillis,
            urlMapper = urlMapper,
            configProvider = configProvider,
            mainDispatcher = mainDispatcher,
            webViewDiagnostic = webViewDiagnostic,
            benchmark = benchmark,
            webViewStat = webViewStat,
            sslErrorResolver = sslErrorResolver,
            urlSecurityChecker = urlSecurityChecker
        )
        // urlSecurityChecker goes into the params while urlSecurityConfig goes to the layout
        // directly, and stringsResolver reaches both the layout and the link handler.
        return SimpleWebViewLayout(
            context = context,
            onClose = onClose,
            onBack = onBack,
            startForResultManager = startForResultManager,
            params = params,
            accessibilityFocusController = accessibilityFocusController,
            activityLifecycle = activityLifecycle,
            onFinish = onFinish,
            stringsResolver = stringsResolver,
            toolbarOptions = options,
            urlSecurityConfig = urlSecurityConfig,
            linkHandler = linkHandler,
            viewVisibilityAnimator = viewVisibilityAnimator,
            openFormat = openFormat,
        )
    }
}
