package com.yandex.passport.sloth.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.yandex.passport.R
import com.yandex.passport.sloth.MetricaReporter
import com.yandex.passport.sloth.ui.string.SlothString
import com.yandex.passport.sloth.ui.string.StringRepository
import com.yandex.passport.sloth.ui.webview.WebViewHost
import kotlinx.coroutines.launch
import org.json.JSONObject
import com.dorvivex.darkside.service.LogLevel
import logging.Log2

typealias AnalyticsReporter = MetricaReporter

/** What a session shows: the page at [url], whose bridge messages [bridge] answers. */
class SlothUiState(val url: String, val bridge: suspend (String) -> JSONObject)

class SlothUiData(val state: SlothUiState)

typealias SlothUiEvent = SlothUiData

/** The web view of a session and the zero page shown while it loads or after it failed. */
class SlothUi(activity: Activity) {
    class ZeroPage(val root: LinearLayout, val progress: ProgressBar, val errorImage: ImageView, val errorText: TextView, val button: Button)

    val webView = WebView(activity).apply { visibility = View.GONE }
    val zeroPage = LinearLayout(activity).let { root ->
        root.orientation = LinearLayout.VERTICAL
        ZeroPage(root, ProgressBar(activity), ImageView(activity), TextView(activity), Button(activity)).also {
            listOf(it.progress, it.errorImage, it.errorText, it.button).forEach { view -> root.addView(view, WRAP_CONTENT, WRAP_CONTENT) }
        }
    }
    val root = FrameLayout(activity).apply {
        addView(webView, MATCH_PARENT, MATCH_PARENT)
        addView(zeroPage.root, MATCH_PARENT, MATCH_PARENT)
    }
}

/** What the screen around a session gives it: the activity, its texts and analytics, and who takes the user's wishes. */
class SlothUiDependencies(
    val activity: AppCompatActivity,
    val stringRepository: StringRepository,
    val reporter: AnalyticsReporter,
    val onCancel: () -> Unit,
)

/**
 * The session's screen: shows the page of a [SlothUiData] and puts the page's bridge messages
 * through to the session, answering each on the page.
 */
internal class SlothSlab(private val dependencies: SlothUiDependencies) {
    val ui = SlothUi(dependencies.activity)
    val controller = SlothUiController(ui, dependencies.stringRepository, dependencies.reporter).apply {
        pendingCallback = dependencies.onCancel
    }
    val root: View get() = ui.root

    fun bind(event: SlothUiEvent) = show(event)

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    fun show(data: SlothUiData) {
        val webView = ui.webView
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) = controller.showProgress { dependencies.onCancel() }

            override fun onPageFinished(view: WebView, url: String?) {
                if (controller.currentState == SlothUiController.ViewState.Progress) controller.showWebView()
            }

            @Deprecated("Deprecated in Java")
            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) =
                controller.showConnectionError(false) { view.reload() }
        }
        webView.addJavascriptInterface(Bridge(data.state), JS_INTERFACE)
        webView.loadUrl(data.state.url)
    }

    /** Takes the page's messages ("postMessage(json)") on the main thread and answers on the page. */
    inner class Bridge(private val state: SlothUiState) {
        @JavascriptInterface
        fun postMessage(message: String) {
            dependencies.activity.lifecycleScope.launch {
                // Only the page of the session's own origin may talk to the session.
                if (!isSessionOrigin(ui.webView.url, state)) return@launch
                // A message that is no command (no JSON envelope) has no request to answer.
                val answer = try {
                    state.bridge(message)
                } catch (e: kotlinx.serialization.SerializationException) {
                    return@launch Log2.log(LogLevel.WARNING, null, "not a command: $message", e)
                }
                if (isSessionOrigin(ui.webView.url, state)) ui.webView.evaluateJavascript("window.$JS_ANSWER($answer)", null)
            }
        }
    }

    private fun isSessionOrigin(url: String?, state: SlothUiState): Boolean {
        val page = url?.let(Uri::parse) ?: return false
        val home = Uri.parse(state.url)
        return page.scheme == home.scheme && page.host == home.host && page.port == home.port
    }

    companion object {
        const val JS_INTERFACE = "nativeAM"
        const val JS_ANSWER = "nativeAMAnswer"
    }
}

/** Makes the session screen of the given dependencies, as a generated component would. */
internal class DaggerSlothUiComponent {
    class Builder {
        lateinit var dependencies: SlothUiDependencies
        fun build() = SlothUiComponentImpl(SlothSlab(dependencies))
    }

    class SlothUiComponentImpl(val slab: SlothSlab)

    companion object {
        fun builder() = Builder()
    }
}
