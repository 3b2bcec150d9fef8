/*
 * Hosts one WebView that fills the frame and is only loaded while the layout is attached to a
 * window. onAttachedToWindow creates a coroutine scope and starts the load, onDetachedFromWindow
 * cancels that scope and clears the field, and the WebView's client reads the same field when it
 * has to route a link, so links are only routed between attach and detach. A clicked link either
 * stays in the WebView, when the security check passes, or is turned into an action and given to
 * the router. Only main-frame load errors reach the benchmark and the link handler.
 */
package com.yandex.plus.home.webview.simple

import accessibility.AccessibilityFocusController
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import animation.PlusHomeLogger
import com.yandex.plus.home.api.lifecycle.ActivityLifecycle
import com.yandex.plus.home.navigation.NavigationReason
import com.yandex.plus.home.webview.WebViewOpenFormat
import com.yandex.plus.home.webview.WebViewType
import com.yandex.plus.home.webview.toolbar.ToolbarOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import links.WebViewLinkHandler
import modal.ModalContent
import serviceinfo.DeviceIds
import serviceinfodata.ServiceInfoProvider
import strings.StringsResolver
import viewcontainer.ViewContainerParams
import webhost.StartForResultManager

/**
 * A plain page of the home's container: the address [params] make of the request, signed in when the request
 * asks for it. A link that this kind of view may not open goes to the host's router instead; a page that fails
 * to load is told to [linkHandler]. Back goes through the page's history first.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
internal class SimpleWebViewLayout(
    context: Context?,
    onClose: (() -> Unit)?,
    onBack: (() -> Unit)?,
    startForResultManager: StartForResultManager,
    private val params: SimpleWebViewParams,
    accessibilityFocusController: AccessibilityFocusController,
    activityLifecycle: ActivityLifecycle,
    onFinish: (() -> Unit)?,
    stringsResolver: StringsResolver,
    toolbarOptions: ToolbarOptions,
    urlSecurityConfig: ViewContainerParams?,
    private val linkHandler: WebViewLinkHandler,
    viewVisibilityAnimator: PlusHomeLogger,
    openFormat: WebViewOpenFormat,
) : FrameLayout(requireNotNull(context)), ModalContent, ServiceInfoProvider {

    /**
     * Created once for each layout and added as its only child in init; its settings and client
     * are set there, before the first loadUrl, which only runs on attach.
     */
    val webView = WebView(context)

    /**
     * Non-null only from onAttachedToWindow to onDetachedFromWindow. A link blocked while it is
     * null is still kept out of the WebView, but it is not routed.
     */
    private var scope: CoroutineScope? = null

    init {
        // Set in init so that every page this WebView loads, the first one included, runs with
        // JavaScript and DOM storage on.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // Returning false lets the WebView load the url; true keeps it on the current page.
            // Only a url that urlSecurityChecker accepts returns false. Any other url returns
            // true, and it is routed only when configProvider, urlMapper, the mapped action and
            // scope are all non-null. For example, a rejected url that the mapper turns into an
            // action goes to router.route with WEBVIEW_USER_ACTION, while the page stays where it
            // was.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                if (params.urlSecurityChecker.check(url, NavigationReason.WEBVIEW_USER_ACTION, WebViewType.SIMPLE)) return false
                val router = params.configProvider ?: return true
                val action = params.urlMapper?.convert(url) ?: return true
                scope?.let { router.route(action, NavigationReason.WEBVIEW_USER_ACTION, it) }
                return true
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Requests for images, scripts and frames also report errors here; skipping them
                // means only a failed page counts as a loading error.
                if (request.isForMainFrame) {
                    params.benchmark?.onLoadingError()
                    linkHandler.onLoadError()
                }
            }
        }
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A new SupervisorJob on every attach, so a view that is detached and attached again gets
        // a live scope and loads the request again. A child that fails does not cancel the scope.
        val viewScope = CoroutineScope(SupervisorJob() + params.mainDispatcher).also { scope = it }
        viewScope.launch {
            // The signed-in address is used only when the request asks for it and an
            // AuthorizationController exists. If needAuthorization is true and authorization is
            // null, the plain uri is loaded.
            val uri = params.getUri(params.request.url)
            val authorization = params.authorization
            webView.loadUrl(
                if (params.request.needAuthorization && authorization != null) {
                    authorization.getAuthorizedUrl(uri, WebViewType.SIMPLE.name)
                } else {
                    uri
                }
            )
        }
    }

    override fun onDetachedFromWindow() {
        // Cancels a load coroutine that has not finished yet, along with any routing launched in
        // this scope; clearing the field stops the link handler from routing until the next
        // attach.
        scope?.cancel()
        scope = null
        super.onDetachedFromWindow()
    }

    /**
     * The container shows the layout itself, and the WebView inside it comes with it.
     */
    override fun getView(): View = this

    /** Goes back in the page's history; false when it has none, so the container hides the view. */
    override fun onBackPressed(): Boolean = webView.canGoBack().also { if (it) webView.goBack() }

    override fun onHide() = Unit

    override fun onShow() = Unit

    /**
     * This page gives no device ids.
     */
    override fun getServiceInfo(): DeviceIds? = null
}
