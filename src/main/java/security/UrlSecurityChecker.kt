package security

import android.net.Uri
import com.yandex.plus.home.navigation.NavigationReason
import com.yandex.plus.home.webview.WebViewType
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
) : urlsecurity.UrlSecurityChecker, PlusLoadingState {
    /** A web view may open a link of any host while the check is off, else only of its kind's allowed hosts. */
    override fun check(url: String, navigationReason: NavigationReason, webViewType: WebViewType): Boolean {
        val host = Uri.parse(url).host ?: return false
        return !homeWebViewValidationEnabled() ||
            host in (if (webViewType == WebViewType.SMART) allowedSmartWebHosts() else allowedHomeWebHosts())
    }


    override fun isSecure(url: String, currentHost: String): Boolean {
        val host = Uri.parse(url).host ?: return false
        if (host == Uri.parse(currentHost).host) return true
        return !homeWebViewValidationEnabled() || host in allowedHomeWebHosts()
    }
}
