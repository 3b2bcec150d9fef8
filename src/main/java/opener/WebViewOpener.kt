package opener

import com.yandex.plus.home.navigation.NavigationReason
import com.yandex.plus.home.webview.WebViewOpenFormat
import com.yandex.plus.home.webview.toolbar.ToolbarOptions

/** Opens a simple web view over the home, and closes the home. */
interface WebViewOpener {
    fun openSimpleWebView(
        url: String,
        needAuthorization: Boolean,
        options: ToolbarOptions?,
        format: WebViewOpenFormat?,
        navigationReason: NavigationReason
    )

    fun close()
}
