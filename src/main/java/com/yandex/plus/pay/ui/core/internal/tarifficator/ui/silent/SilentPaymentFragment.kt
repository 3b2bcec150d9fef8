package com.yandex.plus.pay.ui.core.internal.tarifficator.ui.silent

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.activity.addCallback
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.flowWithLifecycle
import com.yandex.plus.home.common.utils.collectInScope
import com.yandex.plus.home.common.utils.fragmentCoroutineScope
import com.yandex.plus.home.common.utils.scopeInject
import com.yandex.plus.home.common.utils.scopeViewModel
import com.yandex.plus.home.common.utils.withId
import com.yandex.plus.home.webview.WebViewController
import com.yandex.plus.pay.ui.common.api.web.WebViewControllerFactory
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import di.parametersOf
import insets.applyInsets
import payconfig.PlusPayWebViewConfig
import paylogging.PayUILogger
import payment.SilentPaymentState
import ru.yandex.mobile.gasstations.R
import com.yandex.plus.core.utils.SslErrorResolver

internal class SilentPaymentFragment : Fragment(R.layout.pay_sdk_fragment_tarifficator_silent) {

    private val webViewConfig: PlusPayWebViewConfig by scopeInject()
    private val logger: PayUILogger by scopeInject()
    private val sslErrorResolver: SslErrorResolver by scopeInject(
        parametersDefinition = { parametersOf("TarifficatorSilentPayment3DSWebView") }
    )
    private val viewModel: SilentPaymentViewModel by scopeViewModel()

    private var webViewController: WebViewController? = null
    private var currentUrl: String? = null

    private val webView: WebView by withId(R.id.silent_payment_webview)

    private val loadingView: SilentPaymentLoadingView by withId(R.id.silent_payment_loading_view)

    /**
     * Dropping the controller means onPause/onResume after the view is gone never reach the
     * destroyed WebView. The next onViewCreated sets a fresh one.
     */
    override fun onDestroyView() {
        webViewController = null

        super.onDestroyView()
    }

    override fun onPause() {
        // The page is paused before the fragment's own pause work runs, and resumed only after
        // super.onResume.
        webViewController?.onPause()

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        webViewController?.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.applyInsets {
            paddingTop()
            paddingBottom()
        }
        // Bound to the view lifecycle, so the callback is removed with the view. Back is routed to
        // the view model instead of the default pop.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            viewModel.onBackPressed()
        }

        val webViewController = WebViewControllerFactory.create3dsWebViewController(
            webView,
            sslErrorResolver,
            webViewConfig,
            logger,
            PayUILogTag.TARIFFICATOR,
            viewModel::on3dsWebPageLoaded
        )
        // The collector below uses the non-null local, and the field only serves the pause/resume
        // hooks.
        this@SilentPaymentFragment.webViewController = webViewController

        val loadingViewController = SilentPaymentLoadingViewController(loadingView)

        // States are only collected while the view lifecycle is at least started.
        viewModel.state.flowWithLifecycle(viewLifecycleOwner.lifecycle).collectInScope(
            fragmentCoroutineScope()
        ) { state ->
            when (state) {
                is SilentPaymentState.Hidden -> {
                    // Hidden differs from Loading only in that the loading view itself is hidden.
                    webView.isVisible = false
                    loadingViewController.hideContent()
                    loadingViewController.view.isVisible = false
                    loadingViewController.setBackgroundVisible(false)
                }
                is SilentPaymentState.Loading -> {
                    webView.isVisible = false
                    loadingViewController.hideContent()
                    loadingViewController.view.isVisible = true
                    loadingViewController.setBackgroundVisible(false)
                }
                is SilentPaymentState.ContentLoading -> {
                    webView.isVisible = false
                    loadingViewController.showContent(state.bnplBackgroundUrl)
                }
                is SilentPaymentState.WebPage -> {
                    // The page is only (re)loaded when the URL changes.
                    if (currentUrl != state.url) {
                        currentUrl = state.url
                        webViewController.loadUrl(state.url)
                    }

                    if (state.isNativeWebView) {
                        webView.isVisible = true
                        loadingViewController.hideContent()
                        loadingViewController.view.isVisible = false
                        loadingViewController.setBackgroundVisible(false)
                    } else {
                        // The page still loads in the hidden WebView while the loading content
                        // covers it.
                        webView.isVisible = false
                        loadingViewController.showContent(state.loadingContent)
                    }
                }
            }
        }
    }
}
