/*
 * Fans one web view's error callbacks out to several listeners.
 */
package webbridge

import com.yandex.plus.home.webview.WebViewErrorListener

/** Tells each of [bridges], in turn, of a page's failed loads. */
internal class CompositeWebBridge(private vararg val bridges: WebViewErrorListener) : WebViewErrorListener {

    /**
     * Listeners are called in constructor order; one that throws stops the rest from hearing of
     * that error.
     */
    override fun onReceivedError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String) =
        bridges.forEach { it.onReceivedError(isMainFrame, url, method, code, description) }

    override fun onReceivedSslError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String?) =
        bridges.forEach { it.onReceivedSslError(isMainFrame, url, method, code, description) }

    /**
     * With no bridges given, each of the three calls does nothing.
     */
    override fun onReceivedHttpError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String?) =
        bridges.forEach { it.onReceivedHttpError(isMainFrame, url, method, code, description) }
}
