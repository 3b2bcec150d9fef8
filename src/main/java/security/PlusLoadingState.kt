package security

import com.yandex.plus.home.navigation.NavigationReason
import com.yandex.plus.home.webview.WebViewType

/** Tells whether a link may be opened in a kind of web view. */
interface PlusLoadingState {
    fun check(url: String, navigationReason: NavigationReason, webViewType: WebViewType): Boolean
}
