package security

import android.net.Uri
import webview.SystemWebViewDiagnostic
import webview.WebViewDiagnostic

/**
 * Lets a page send the user to a link of its own host. Any other host is allowed only when the
 * check is off or the host is one of the home page's allowed hosts; each is read on every check.
 */
internal class UrlSecurityChecker(
    private val homeWebViewValidationEnabled: () -> Boolean,
    private val allowedHomeWebHosts: () -> Set<String>,
    private val allowedSmartWebHosts: () -> Set<String>,
    private val allowedDeepLinkHosts: () -> Set<String>,
    private val webViewAnalytics: WebViewDiagnostic,
    private val smartWebViewAnalytics: WebViewDiagnostic,
    private val storiesWebViewAnalytics: WebViewDiagnostic,
    private val simpleWebViewAnalytics: WebViewDiagnostic,
    private val systemWebViewAnalytics: SystemWebViewDiagnostic,
) : urlsecurity.UrlSecurityChecker {

    override fun isSecure(url: String, currentHost: String): Boolean {
        val host = Uri.parse(url).host ?: return false
        if (host == Uri.parse(currentHost).host) return true
        return !homeWebViewValidationEnabled() || host in allowedHomeWebHosts()
    }
}
