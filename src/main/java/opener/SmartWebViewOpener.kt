/*
 * Declares the one call that opens a smart web view; every display option is nullable except the
 * URL and the navigation reason.
 */
package opener

import com.yandex.plus.home.navigation.NavigationReason
import com.yandex.plus.home.webview.WebViewOpenFormat
import com.yandex.plus.home.webview.toolbar.ToolbarOptions
import modal.ModalViewHeight

/** Opens a smart web view over the home. */
interface SmartWebViewOpener {
    fun openSmartWebView(
        url: String,
        format: WebViewOpenFormat?,
        screenId: String?,
        toolbarOptions: ToolbarOptions?,
        modalViewHeight: ModalViewHeight?,
        shadowAlpha: Int?,
        disableClose: Boolean?,
        navigationReason: NavigationReason
    )
}
