/*
 * Sets up a WebView for the home page by passing it to BaseWebViewController with a JS-interface
 * setup. That setup registers bridges for home messages, payment tokens and the selected card, and
 * for stories data when a supplier is given. Toolbar updates, which arrive as a text and
 * back-button pair, are wrapped into ToolbarState before reaching the caller's callback. The
 * controller then sends JSON responses back to the page through __homeApp.response and changes
 * content alpha to show or hide it. When the bottom margin flag requires it, it installs an insets
 * listener that sets the bottom margin.
 */
package com.yandex.plus.home.webview

import android.view.ViewGroup
import android.webkit.WebView

import androidx.core.view.updateLayoutParams

import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.home.featureflags.PlusSdkFlags
import com.yandex.plus.home.webview.bridge.PlusHomeJSInterface
import com.yandex.plus.home.webview.bridge.PlusPaymentWidgetJSInterface

import stories.StoriesDataJSInterface

import toolbar.ToolbarState

import flagutils.isBottomMarginRequired

import com.yandex.plus.home.webview.jsbridge.PaymentTokenProvider
import com.yandex.plus.home.webview.jsbridge.SelectedCardJSInterface
import com.yandex.plus.home.webview.jsbridge.SelectedCardProvider

import windowinsets.setInsetsListener
import windowinsets.systemInsets

import com.yandex.plus.core.utils.SslErrorResolver

import tokens.TokenSupplier

/**
 * @param messagesListener object which serves the events from Bridge
 * @param getStoriesData will be called when JS wants to get Stories data
 * @param toolbarUpdateCallback will be called with the toolbar state reported by the page
 */
internal class PlusWebViewController(
    webView: WebView,
    private val messagesListener: PlusHomeJSInterface.MessagesListener,
    tokenSupplier: TokenSupplier<String>,
    private val getSelectedCardId: () -> String,
    private val getStoriesData: (() -> String)? = null,
    webViewErrorListener: WebViewErrorListener,
    onPageStarted: ((webView: WebView) -> Unit)? = null,
    onPageFinished: ((webView: WebView) -> Unit)? = null,
    toolbarUpdateCallback: ((ToolbarState) -> Unit) = {},
    onError: ((webView: WebView) -> Unit)? = null,
    sslErrorResolver: SslErrorResolver,
    private val getSdkFlags: () -> PlusSdkFlags,
) : BaseWebViewController(
    webView = webView,
    viewErrorListener = webViewErrorListener,
    jsInterfaceProvider = {
        addJsInterface(PlusHomeJSInterface(messagesListener))
        addJsInterface(PlusPaymentWidgetJSInterface(PaymentTokenProvider(tokenSupplier)))
        addJsInterface(SelectedCardJSInterface(SelectedCardProvider(getSelectedCardId)))
        if (getStoriesData != null) {
            // Registered only when getStoriesData is non-null, so pages built without it get no
            // stories bridge.
            addJsInterface(StoriesDataJSInterface(getStoriesData))
        }
    },
    onPageStarted = onPageStarted,
    onPageFinished = onPageFinished,
    toolbarUpdateCallback = { text, enableBackButton ->
        toolbarUpdateCallback.invoke(
            ToolbarState(text, enableBackButton)
        )
    },
    onError = onError,
    sslErrorResolver = sslErrorResolver,
) {

    internal fun sendResponseToJs(jsonMessage: String) {
        // jsonMessage is inserted verbatim as the call argument, so it must already be a valid JS
        // expression. For example, {"id":1} becomes __homeApp.response({"id":1}).
        val script = "__homeApp.response(%s)".format(jsonMessage)

        PlusSdkLogger.log(PlusLogTag.UI, "evaluateJavaScript()")
        // Passing null as the callback discards the script's return value.
        webView.evaluateJavascript(script, null)
    }

    internal fun hideContent() {
        // Alpha 0 makes the content invisible while the view keeps its place in the layout.
        webView.alpha = 0f
    }

    internal fun setContentVisible(visible: Boolean) {
        if (visible) {
            // smooth appearance
            webView.animate().alpha(1f).start()
        } else {
            // makes content visible immediately
            webView.alpha = 1f
        }
    }

    internal fun updateBottomMargin(isDefault: Boolean) {
        // Flags are read at call time. If no margin is required, no listener is installed and the
        // current margin is left untouched.
        if (getSdkFlags().bottomMarginFlag.isBottomMarginRequired()) {
            webView.setInsetsListener { view, insets, _ ->
                view.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    // When isDefault is true, the margin is pinned to 0. Otherwise it follows the
                    // system bottom inset, so a 48px bottom inset gives a 48px margin.
                    bottomMargin = if (isDefault) {
                        0
                    } else {
                        insets.systemInsets().bottom
                    }
                }
                // The received insets are returned unchanged.
                insets
            }
        }
    }

}
