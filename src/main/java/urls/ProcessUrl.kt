package urls

import com.yandex.plus.home.navigation.NavigationReason
import com.yandex.plus.home.webview.WebViewType
import security.PlusLoadingState

/** Hands [url] to [open] when [checker] allows it in a [webViewType]; false when refused or not opened. */
fun processUrl(
    url: String,
    checker: PlusLoadingState,
    webViewType: WebViewType,
    navigationReason: NavigationReason,
    open: (String) -> Boolean
): Boolean = checker.check(url, navigationReason, webViewType) && open(url)
