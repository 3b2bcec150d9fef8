/*
 * Subclasses the platform WebView so that page callbacks go through one internal client. The
 * onStateChanged, loadUrlInterceptor and loadResources properties copy each lambda into that
 * client, and calls to setWebViewClient are discarded. On construction it makes the context's
 * night-mode bits agree with the app's AppCompat default, turns on JavaScript, DOM storage, file
 * and content access and multiple windows, and exposes a WebAppInterface to page scripts under the
 * name android. When attached to a window it installs the internal client, and also a default
 * chrome client if none was set. Over-scroll events record the vertical offset that getCanScrollUp
 * checks.
 */
package ru.elranor.android.sdk.navigator.view.widgets.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatDelegate

import ru.elranor.android.sdk.navigator.view.widgets.webview.client.TankerDefaultWebViewClient

import web.DefaultWebChromeClient
import web.WebAppInterface

@SuppressLint("SetJavaScriptEnabled")
internal open class WebView(
    context: Context,
    attrs: AttributeSet?
) : android.webkit.WebView(context, attrs, android.R.attr.webViewStyle) {

    /**
     * Receives the lambdas from the setters below, so a callback assigned after construction still
     * reaches the client.
     */
    private val defaultWebViewClient = TankerDefaultWebViewClient()

    var onStateChanged: (WebViewState)->Unit = {}
        set(value){
            field = value
            defaultWebViewClient.state = value
        }

    var loadUrlInterceptor: (url: String) -> Boolean = { false }
        set(value){
            field = value
            defaultWebViewClient.loadUrlInterceptor = value
        }

    var loadResources: (url: String) -> Unit = {}
        set(value){
            field = value
            defaultWebViewClient.loadResource = value
        }


    private var webChromeClient: WebChromeClient? = null
    private var scrollY: Int = 0

    init {
        // Align the configuration's night mode with the app's default night mode
        val uiMode = context.resources.configuration.uiMode
        val defaultNightMode = AppCompatDelegate.getDefaultNightMode()
        // Example: the system is in dark mode (UI_MODE_NIGHT_YES) and the app default is
        // MODE_NIGHT_NO, so the night bits are cleared and set to NIGHT_NO. With
        // MODE_NIGHT_FOLLOW_SYSTEM, or a default that already matches, newMode stays null and the
        // configuration is left as it is.
        val newMode = when (uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES ->
                if (defaultNightMode == AppCompatDelegate.MODE_NIGHT_NO) {
                    (uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or Configuration.UI_MODE_NIGHT_NO
                } else {
                    null
                }

            Configuration.UI_MODE_NIGHT_NO ->
                if (defaultNightMode == AppCompatDelegate.MODE_NIGHT_YES) {
                    (uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or Configuration.UI_MODE_NIGHT_YES
                } else {
                    null
                }

            else -> null
        }

        if (newMode != null) {
            val newConfiguration = Configuration()
            newConfiguration.uiMode = newMode
            // This changes the Resources object of the passed context, so anything else that reads
            // from the same Resources sees the new night mode too.
            context.resources.updateConfiguration(newConfiguration, context.resources.displayMetrics)
        }

        settings.apply {
            // Enable load web app interface
            domStorageEnabled = true
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            allowContentAccess = true
            allowFileAccess = true
            setSupportMultipleWindows(true)
            setGeolocationEnabled(true)
        }
        addJavascriptInterface(WebAppInterface(context), "android")

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The client is installed through super because this class's own setWebViewClient ignores
        // every client.
        super.setWebViewClient(defaultWebViewClient)

        // A chrome client set before attachment is kept, because the setWebChromeClient override
        // records it in the field.
        if (webChromeClient == null) {
            setWebChromeClient(DefaultWebChromeClient(context))
        }
    }

    // Ignored: the default client is always used
    override fun setWebViewClient(client: WebViewClient) {
        return
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        // The offset is updated only here, so getCanScrollUp reflects the last over-scroll
        // position.
        this.scrollY = scrollY
    }

    override fun setWebChromeClient(client: WebChromeClient?) {
        super.setWebChromeClient(client)
        webChromeClient = client
    }

    fun getCanScrollUp() = scrollY > 0

}
