/*
 * Inflates a layout that holds the internal WebView, a loading view and an error view, and passes
 * the web view's state and URL callbacks through its own properties. Views are looked up by id
 * once and then cached. A state change sets which views are visible, and the error view's retry
 * button reloads the page. For navigation, tel: links open an external activity, http(s) URLs are
 * reported to UrlObserver and then decided by loadUrlInterceptor, and other schemes are reported
 * and consumed. The remaining methods delegate to the web view.
 */
package ru.elranor.android.sdk.navigator.view.widgets.webview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.widget.FrameLayout

import navigation.UrlObserver

import ru.yandex.mobile.gasstations.R

import ru.elranor.android.sdk.navigator.view.widgets.WebErrorView
import ru.elranor.utils.extensions.showIf

import theme.resolveBackgroundColor


internal open class WebViewWrapper(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    /**
     * Maps view ids to views found under this layout, so repeated callbacks skip findViewById.
     */
    private val viewCache = LinkedHashMap<Int, View>()

    /**
     * Read from the cache on every access; it is non-null only after init has inflated the layout.
     */
    val webView: WebView
        get() = findCachedView<WebView>(R.id.tankerWebViewInternal)!!


    var loadUrlInterceptor: (url: String) -> Boolean = { false }
    var loadResources: (url: String) -> Unit = {}

    var onStateChanged: (WebViewState)->Unit = {}

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(i: Int): T? {
        var view = viewCache[i]
        if (view == null) {
            view = findViewById(i)
            // Only views that were found are stored, so a missing id is searched again on each
            // call.
            if (view != null) {
                viewCache[i] = view
            }
        }
        // The cast is unchecked, so a wrong T for the id fails where the caller uses the view, not
        // here.
        return view as T?
    }

    init {
        setBackgroundColor(context.resolveBackgroundColor())

        inflate(context, R.layout.tanker_web_view_wrapper, this).also {

            findCachedView<WebErrorView>(R.id.tankerWebErrorView)!!.onRetryClick = {
                findCachedView<WebView>(R.id.tankerWebViewInternal)!!.reload()
            }

            // On Error the web view stays visible beside the error view, because the page is
            // hidden only for Loading. The wrapper's own onStateChanged runs after the visibility
            // update.
            findCachedView<WebView>(R.id.tankerWebViewInternal)!!.onStateChanged = { state ->
                findCachedView<View>(R.id.tankerLoadingView)!!.showIf(state is WebViewState.Loading)
                findCachedView<View>(R.id.tankerWebErrorView)!!.showIf(state is WebViewState.Error)
                findCachedView<View>(R.id.tankerWebViewInternal)!!.showIf(state !is WebViewState.Loading)
                onStateChanged(state)
            }
            // tel: and unknown schemes always yield true, while http and https yield whatever the
            // wrapper's loadUrlInterceptor returns, which is false by default.
            findCachedView<WebView>(R.id.tankerWebViewInternal)!!.loadUrlInterceptor = { url ->
                when {
                    url.startsWith("tel:") -> {
                        // If starting the activity fails, for example because no activity handles
                        // the intent, the failure is swallowed and the URL still yields true.
                        runCatching {
                            context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(url)
                                )
                            )
                        }
                        true
                    }
                    // The http prefix on its own already matches https URLs.
                    url.startsWith("http") || url.startsWith("https") -> {
                        UrlObserver.onUrlLoading(url)
                        loadUrlInterceptor(url) == true
                    }
                    else -> {
                        UrlObserver.onUrlLoading(url)
                        true
                    }
                }
            }
            // Calls the wrapper's property when each resource loads, so a loadResources assigned
            // later still takes effect.
            findCachedView<WebView>(R.id.tankerWebViewInternal)!!.loadResources = { url ->
                loadResources(url)
            }


        }
    }

    fun setInitialScale(i: Int) {
        webView.setInitialScale(i)
    }

    fun getCanScrollUp() = webView.getCanScrollUp()

    fun getCanGoBack() = webView.canGoBack()

    fun getSettings(): WebSettings = webView.settings

    fun setWebChromeClient(chromeClient: WebChromeClient) =
        webView.setWebChromeClient(chromeClient)

    fun loadUrl(url: String?) {
        // A null url is ignored and the current page stays loaded.
        if (url != null)
        webView.loadUrl(url)
    }

}
