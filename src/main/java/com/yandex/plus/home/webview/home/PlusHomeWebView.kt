package com.yandex.plus.home.webview.home

import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import com.yandex.plus.core.utils.SslErrorResolver
import com.yandex.plus.home.featureflags.PlusSdkFlags
import com.yandex.plus.home.pay.PayError
import com.yandex.plus.home.webview.error.DefaultHomeErrorView
import com.yandex.plus.home.webview.PlusWebViewController
import paybutton.PayButtonConfig

/**
 * The home page: a web view that [presenter] drives. The page's bridge messages go to the presenter through
 * [PlusWebViewController], and the presenter's answers go back to the page as `__homeApp.response(…)`.
 * The page stays hidden until it reports READY; a load error before that shows [errorView], whose button loads the
 * page again.
 */
internal class PlusHomeWebView(
    context: Context,
    private val presenter: PlusHomeWebPresenter,
    private val closeCallback: () -> Unit,
    private val showServiceInfo: () -> Unit,
    getSelectedCardId: () -> String?,
    sslErrorResolver: SslErrorResolver,
    getSdkFlags: () -> PlusSdkFlags,
) : FrameLayout(context), homeview.PlusHomeWebView {

    val webView = WebView(context)

    private val controller = PlusWebViewController(
        webView = webView,
        messagesListener = presenter,
        tokenSupplier = { null },
        getSelectedCardId = { getSelectedCardId().orEmpty() },
        webViewErrorListener = presenter,
        sslErrorResolver = sslErrorResolver,
        getSdkFlags = getSdkFlags,
    )

    val errorView = DefaultHomeErrorView(context)

    init {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(errorView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        errorView.visibility = View.GONE
        errorView.retryCallback = {
            errorView.visibility = View.GONE
            webView.reload()
        }
        controller.hideContent()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.attachView(this)
        presenter.onResume()
    }

    override fun onDetachedFromWindow() {
        presenter.onPause()
        presenter.detachView()
        super.onDetachedFromWindow()
    }

    override fun loadUrl(url: String, headers: Map<String, String>?) = webView.loadUrl(url, headers.orEmpty())

    override fun sendJsonEvent(jsonEventString: String) = controller.sendResponseToJs(jsonEventString)

    override fun showContent() {
        errorView.visibility = View.GONE
        controller.setContentVisible(true)
    }

    override fun showError(title: String?) {
        controller.hideContent()
        errorView.titleView.text = title
        errorView.visibility = View.VISIBLE
    }

    override fun dismiss() = closeCallback()

    override fun showServiceInfo(title: String?) = showServiceInfo()

    // The native pay button (over the page) and the SSL dialog are not part of this view yet.
    override fun showSslErrorDialog() = Unit
    override fun showPayButton(payButtonConfig: PayButtonConfig) = Unit
    override fun hidePayButton() = Unit
    override fun showPayButtonLoading() = Unit
    override fun hidePayButtonLoading() = Unit
    override fun showPayError(payError: PayError) = Unit
    override fun showPurchaseSuccess() = Unit
}
