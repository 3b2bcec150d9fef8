package paywebbridge

import com.yandex.plus.home.webview.WebViewErrorListener
import familyanalytics.FamilyWebConfig

/** Reports a pay page that fails to load (the page itself, not its resources) to [analytics]. */
internal class BuiltinWebBridge(private val analytics: FamilyWebConfig) : WebViewErrorListener {

    override fun onReceivedError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String) {
        if (isMainFrame) analytics.onError()
    }

    override fun onReceivedSslError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String?) {
        if (isMainFrame) analytics.onError()
    }

    override fun onReceivedHttpError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String?) {
        if (isMainFrame) analytics.onError()
    }
}
