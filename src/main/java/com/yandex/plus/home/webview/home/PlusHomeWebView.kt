/*
 * Lays out the home page: the web view at the back, the error screen over it, and a native pay
 * button along the bottom, with the last two hidden at first. On joining a window the view starts
 * following the host activity's lifecycle and hands itself to the presenter. On leaving, it stops
 * following, pauses the presenter and lets it go. While attached, the presenter calls back to load
 * links, send JSON to the page, switch between page and error, show or disable the pay button, and
 * close.
 */
package com.yandex.plus.home.webview.home

import android.content.Context
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import com.yandex.plus.core.strings.PlusSdkBrandType
import com.yandex.plus.core.utils.SslErrorResolver
import com.yandex.plus.home.api.lifecycle.ActivityLifecycle
import com.yandex.plus.home.featureflags.PlusSdkFlags
import com.yandex.plus.home.pay.PayError
import com.yandex.plus.home.webview.PlusWebViewController
import com.yandex.plus.home.webview.WebViewOpenFormat
import com.yandex.plus.home.webview.error.DefaultHomeErrorView
import com.yandex.plus.ui.core.gradient.ResourcesProvider
import com.yandex.plus.ui.core.theme.PlusTheme
import homelisteners.ViewContainerHomeListener
import lifecycle.ActivityLifecycleObserver
import paybutton.NativePayButtonConfig
import paybutton.PayButtonConfig
import com.yandex.plus.home.api.IconLoader
import serviceinfo.DeviceIds
import serviceinfoclick.ServiceInfoClickHandler
import tokens.TokenSupplier
import serviceinfodata.ServiceInfoProvider
import urlopener.UrlOpenHandler
import viewcontainer.ContainerContent

/**
 * The home page: a web view that [presenter] drives. The page's bridge messages (`__plusSDKMobileCompat.onMessage`)
 * go to the presenter through [PlusWebViewController], and its answers go back as `__homeApp.response(…)`. The
 * page stays hidden until it reports READY; a load error before that shows [errorView], whose button loads the
 * page again.
 */
internal class PlusHomeWebView(
    context: Context,
    private val presenter: PlusHomeWebPresenter,
    private val activityLifecycle: ActivityLifecycle,
    imageLoader: IconLoader,
    private val closeCallback: () -> Unit,
    tokenSupplier: TokenSupplier<String>,
    getSelectedCardId: () -> String?,
    private val showServiceInfo: () -> Unit,
    webCacheProvider: Any?,
    openFormat: WebViewOpenFormat,
    theme: PlusTheme,
    urlOpener: UrlOpenHandler,
    resourcesProvider: ResourcesProvider,
    webViewLogger: Any?,
    clickHandler: ServiceInfoClickHandler,
    sslErrorHandler: SslErrorResolver,
    brandType: PlusSdkBrandType,
    shouldShowToolbarInFullscreen: Boolean,
    getSdkFlags: () -> PlusSdkFlags = { PlusSdkFlags.DEFAULT },
) : FrameLayout(context), homeview.PlusHomeWebView, ContainerContent, ServiceInfoProvider, ViewContainerHomeListener {

    val webView = WebView(context)

    // A null card id from getSelectedCardId is passed to the controller as an empty string.
    private val controller = PlusWebViewController(
        webView = webView,
        messagesListener = presenter,
        tokenSupplier = tokenSupplier,
        getSelectedCardId = { getSelectedCardId().orEmpty() },
        webViewErrorListener = presenter,
        sslErrorResolver = sslErrorHandler,
        getSdkFlags = getSdkFlags,
    )

    val errorView = DefaultHomeErrorView(context)

    val payButton = Button(context).apply {
        visibility = View.GONE
        // Clicks go to the presenter's pay-button facade. The button's enabled state is switched
        // only by showPayButtonLoading and hidePayButtonLoading.
        setOnClickListener { presenter.payButtonFacade.onPayButtonClick() }
    }

    init {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(errorView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Added last, so it lies over both the page and the error screen, pinned to the bottom at
        // its own height.
        addView(payButton, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        errorView.visibility = View.GONE
        // Retry hides the error and reloads the web view's current page without asking the
        // presenter. The page stays hidden until showContent is called again.
        errorView.retryCallback = {
            errorView.visibility = View.GONE
            webView.reload()
        }
        // The page starts hidden, and only showContent reveals it.
        controller.hideContent()
    }

    // While the view is shown, the page pauses and resumes with the host's screen.
    private val lifecycleObserver = object : ActivityLifecycleObserver {
        override fun onAttach() = Unit
        override fun onDetach() = Unit
        override fun onCreate() = Unit
        override fun onStart() = Unit
        // Only resume, pause and destroy are passed on to the presenter; the other lifecycle steps
        // are ignored.
        override fun onResume() = presenter.onResume()
        override fun onPause() = presenter.onPause()
        override fun onStop() = Unit
        override fun onDestroy() = presenter.onDestroy()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The observer is registered only while the view is attached, and onDetachedFromWindow
        // removes it first.
        activityLifecycle.addObserver(lifecycleObserver)
        presenter.attachView(this)
    }

    override fun onDetachedFromWindow() {
        activityLifecycle.removeObserver(lifecycleObserver)
        // The observer was just removed, so no onPause would come from the activity. Pausing here
        // treats leaving the window as a pause.
        presenter.onPause()
        presenter.detachView()
        super.onDetachedFromWindow()
    }

    /** Goes back in the page's history; false when it has none. */
    override fun onBackPressed(): Boolean = webView.canGoBack().also { if (it) webView.goBack() }

    override fun getView(): View = this

    override fun onShow() = Unit

    override fun onHide() = Unit

    override fun getServiceInfo(): DeviceIds? = null

    // Native and host payments both end in the same presenter call.
    override fun onNativePaySuccess() = presenter.onPaymentCompleted()

    override fun onHostPaySuccess() = presenter.onPaymentCompleted()

    // Null headers load with an empty map.
    override fun loadUrl(url: String, headers: Map<String, String>?) = webView.loadUrl(url, headers.orEmpty())

    override fun sendJsonEvent(jsonEventString: String) = controller.sendResponseToJs(jsonEventString)

    override fun showContent() {
        errorView.visibility = View.GONE
        controller.setContentVisible(true)
    }

    override fun showError(title: String?) {
        controller.hideContent()
        // The title is set anew on every error, and null is passed through as it is.
        errorView.titleView.text = title
        errorView.visibility = View.VISIBLE
    }

    override fun dismiss() = closeCallback()

    override fun showServiceInfo(title: String?) = showServiceInfo()

    // The SSL dialog is not part of this view yet.
    override fun showSslErrorDialog() = Unit

    // The native pay button: over the page's bottom, disabled while its purchase runs.
    override fun showPayButton(payButtonConfig: PayButtonConfig) {
        // The cast takes any config to be a NativePayButtonConfig; any other kind throws
        // ClassCastException.
        payButton.text = (payButtonConfig as NativePayButtonConfig).text
        payButton.visibility = View.VISIBLE
    }
    override fun hidePayButton() { payButton.visibility = View.GONE }
    override fun showPayButtonLoading() { payButton.isEnabled = false }
    override fun hidePayButtonLoading() { payButton.isEnabled = true }
    override fun showPayError(payError: PayError) = Unit
    override fun showPurchaseSuccess() = Unit
}
