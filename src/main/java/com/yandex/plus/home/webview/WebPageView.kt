/*
 * Hosts a web page in a frame, with the error screen stacked over it. The presenter is handed this
 * view when the view joins a window and let go when it leaves. While attached, the presenter calls
 * loadUrl, showContent, showError, sendMessage and dismiss. showContent hides the error screen and
 * showError hides the page, so those two calls never leave both visible.
 */
package com.yandex.plus.home.webview

import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import com.yandex.plus.core.utils.SslErrorResolver
import com.yandex.plus.home.featureflags.PlusSdkFlags
import com.yandex.plus.home.webview.error.DefaultHomeErrorView
import viewcontainer.ContainerContent

/**
 * A page over the home: a web view that [presenter] drives through its bridge (`__plusSDKMobileCompat` in,
 * `__homeApp.response` out), hidden until the page is READY, with the error screen whose button loads it again.
 */
internal open class WebPageView(
    context: Context,
    private val presenter: WebPagePresenter,
    private val closeCallback: () -> Unit,
    sslErrorHandler: SslErrorResolver,
    getSdkFlags: () -> PlusSdkFlags,
) : FrameLayout(context), WebPagePresenter.PageView, ContainerContent {

    val webView = WebView(context)

    private val controller = PlusWebViewController(
        webView = webView,
        messagesListener = presenter,
        tokenSupplier = { null },
        getSelectedCardId = { "" },
        webViewErrorListener = presenter,
        sslErrorResolver = sslErrorHandler,
        getSdkFlags = getSdkFlags,
    )

    val errorView = DefaultHomeErrorView(context)

    init {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Added after the web view, so the error screen lies over the page whenever both are
        // visible.
        addView(errorView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        errorView.visibility = View.GONE
        // Retry runs the presenter's attach step again, just as joining the window does.
        errorView.retryCallback = { presenter.attachView(this) }
        // The page starts hidden, and only showContent makes it visible.
        controller.hideContent()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.attachView(this)
    }

    override fun onDetachedFromWindow() {
        // The presenter is let go before the view leaves the window.
        presenter.detachView()
        super.onDetachedFromWindow()
    }

    /** Goes back in the page's history; false when it has none. */
    override fun onBackPressed(): Boolean = webView.canGoBack().also { if (it) webView.goBack() }

    override fun getView(): View = this

    override fun onShow() = Unit

    override fun onHide() = Unit

    override fun loadUrl(url: String) {
        // A new load clears any error screen left from an earlier failure.
        errorView.visibility = View.GONE
        webView.loadUrl(url)
    }

    override fun showContent() {
        errorView.visibility = View.GONE
        controller.setContentVisible(true)
    }

    override fun showError() {
        controller.hideContent()
        errorView.visibility = View.VISIBLE
    }

    override fun dismiss() = closeCallback()

    override fun sendMessage(json: String) = controller.sendResponseToJs(json)
}
