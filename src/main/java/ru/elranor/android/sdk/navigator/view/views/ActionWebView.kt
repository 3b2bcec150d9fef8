/*
 * Hosts a web page inside a navigation screen and turns the page's navigation into screen-level
 * actions. The arguments bundle supplies the URL, the title and whether back is allowed, and
 * bindState reads all three. bindState loads an absolute URL as it is. Any other value is resolved
 * against the client API base URL, gets theme query parameters, and is loaded with the SDK request
 * headers. Navigation events are watched for a completion path that closes the screen. Saved web
 * state can be restored, which stops bindState from reloading the page.
 */
package ru.elranor.android.sdk.navigator.view.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import browser.openUrl
import com.google.android.material.appbar.AppBarLayout
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.network.buildTankerRequest
import ru.elranor.android.sdk.navigator.services.client.TankerClientApiFactory
import ru.elranor.android.sdk.navigator.view.widgets.webview.WebViewWrapper
import ru.elranor.android.sdk.navigator.view.widgets.webview.client.AttachmentChromeClient
import ru.elranor.ui.TankerToolbar
import ru.elranor.utils.extensions.visible
import ru.yandex.mobile.gasstations.R
import screens.ViewState
import theme.isNightMode
import urls.isValidUrl
import ru.elranor.android.sdk.navigator.view.widgets.webview.WebViewState

class ActionWebView constructor(
        context: Context
) : BaseView(context) {

    /**
     * Set by restoreWebState so that bindState does not replace the restored page and its history
     * with a fresh load; it must be set before bindState runs.
     */
    private var restored = false

    val attachmentClient = AttachmentChromeClient(context)

    /**
     * Read on first access, which bindState makes at its end; arguments must be non-null by then
     * or the double-bang throws.
     */
    private val canGoBack by lazy { arguments!!.getBoolean(KEY_CAN_GO_BACK) }

    var onNavigate: (String) -> Unit = {}

    var completed: (() -> Unit)? = null

    /**
     * Assigning null only stores it and leaves the wrapper's current client in place.
     */
    var webChromeClient : WebChromeClient? = null
        set(value) {
            field = value
            value?. let {
                findViewById<WebViewWrapper>(R.id.webViewWrapper).setWebChromeClient(it)
            }
        }

    /**
     * Toggles the toolbar of this layout rather than the tanker_header view that the base setter
     * uses.
     */
    override var showHeader = false
        set(value) {
            field = value
            findViewById<TankerToolbar>(R.id.tankerToolbar).visible(value)
        }

    init {
        View.inflate(context, R.layout.tanker_view_action_web, this)

        findViewById<WebViewWrapper>(R.id.webViewWrapper).run {
            // Any resource URL containing ".pdf" anywhere, including in the query, is handed to
            // openUrl outside the web view.
            loadResources = { url ->
                if (url.contains(".pdf")) {
                    context.openUrl(url)
                }
            }
            onStateChanged = {
                if (it is WebViewState.Navigation) {
                    if (it.url.contains("/add/complete", true)) {
                        onBackClick?.invoke()
                        router?.sendResult("RESULT_ACTION_COMPLETE", Unit)
                        router?.back()
                    }
                    onNavigate.invoke(it.url)
                }
            }
        }

        findViewById<TankerToolbar>(R.id.tankerToolbar).let {
            it.onBackClick = {
                onBackClick?.invoke()
                router?.back()
            }
        }

        // Set directly on the inner WebView, so the attachment client handles chrome callbacks
        // until webChromeClient is assigned through the wrapper.
        findViewById<WebViewWrapper>(R.id.webViewWrapper)
            .webView.webChromeClient = attachmentClient
    }

    override fun bindState(state: ViewState) {
        // A blank URL, or one following restoreWebState, loads nothing, but the title and app bar
        // below are still applied.
        arguments?.getString(KEY_URL)?.let load@{ url ->
            if (url.isBlank()) {
                return@load
            }

            if (restored) {
                return@load
            }

            // Absolute URLs are loaded without the theme parameters or SDK headers; the return
            // skips the relative branch.
            if (url.isValidUrl()) {
                findViewById<WebViewWrapper>(R.id.webViewWrapper)?.let {
                    it.loadUrl(url)
                    return@load
                }
            }

            (TankerClientApiFactory.baseUrl() + url).toHttpUrlOrNull()?.let { url ->

                val newResolverUrl = url
                        .newBuilder()
                        .apply {
                            addQueryParameter("theme", TankerSdk.mapState.themeName())
                            addQueryParameter("night_mode", context.isNightMode().toString())
                        }
                        .build()

                // The request is built only so that buildTankerRequest can attach the SDK headers,
                // which are then copied into a map for WebView.loadUrl.
                val request = Request.Builder().url(newResolverUrl).build().buildTankerRequest()
                // Headers of the prepared SDK request are passed on to the web view
                val headers = mutableMapOf<String, String>().apply {
                    request.headers.forEach {
                        put(it.first, it.second)
                    }
                }
                findViewById<WebViewWrapper>(R.id.webViewWrapper)?.let {
                    it.webView.loadUrl(newResolverUrl.toString(), headers)
                }
            }


        }

        title = arguments?.getString(KEY_TITLE)

        title?.takeIf {
            it.isNotBlank()
        }?.let {
            findViewById<TankerToolbar>(R.id.tankerToolbar).title = it
        }

        // The app bar is shown only when the arguments allow going back.
        findViewById<AppBarLayout>(R.id.elraNorBar).visible(canGoBack)
    }


    fun restoreWebState(webState: Bundle) {
        restored = true
        webView.restoreState(webState)
    }

    /**
     * Results are forwarded so that the attachment client can finish the chooser request it
     * started.
     */
    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        attachmentClient.onActivityResult(requestCode, resultCode, data)
    }

    fun saveWebState(outState: Bundle) {
        webView.saveState(outState)
    }

    val canScrollUp: Boolean
        get() = findViewById<WebViewWrapper>(R.id.webViewWrapper).getCanScrollUp()

    companion object {
        const val KEY_CAN_GO_BACK = "KEY_CAN_GO_BACK"
        const val KEY_URL = "KEY_URL"
        const val KEY_TITLE = "KEY_TITLE"
    }

    val webView: WebView get() = findViewById<WebViewWrapper>(R.id.webViewWrapper).webView

}
