/*
 * Turns each of a web view's three kinds of load error into one diagnostic event, tagged with the
 * view type given at construction. SystemWebViewDiagnostic only holds the diagnostic it is built
 * with.
 */
package webview

import com.yandex.plus.home.analytics.evgen.EvgenDiagnostic

/** Load errors of one kind of web view, reported as diagnostic events. */
class WebViewDiagnostic(
    private val diagnostic: EvgenDiagnostic,
    private val webViewType: EvgenDiagnostic.WebViewType,
) : webviewdiagnostic.WebViewDiagnostic {

    override fun reportReceivedError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String) =
        report("ReceivedError", isMainFrame, url, method, code, description)

    override fun reportSslError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String?) =
        report("SslError", isMainFrame, url, method, code, description)

    override fun reportHttpError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String?) =
        report("HttpError", isMainFrame, url, method, code, description)

    /**
     * Null url, method or description become empty strings, so every event has the same six keys.
     * A 404 HTTP error on the main frame with no method goes out as WebView.HttpError with code
     * 404, is_main_frame true and method empty.
     */
    private fun report(error: String, isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String?) =
        diagnostic.trackEvent(
            "WebView.$error",
            mapOf(
                "webview_type" to webViewType.name,
                "is_main_frame" to isMainFrame,
                "url" to url.orEmpty(),
                "method" to method.orEmpty(),
                "code" to code,
                "description" to description.orEmpty(),
            ),
        )
}

/** Diagnostics of the system's WebView itself. */
class SystemWebViewDiagnostic(val diagnostic: EvgenDiagnostic)
