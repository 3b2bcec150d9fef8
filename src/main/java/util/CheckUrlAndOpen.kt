package util

import com.yandex.plus.home.navigation.NavigationReason
import com.yandex.plus.home.webview.WebViewType
import security.PlusLoadingState

/** Opens [url] with [open] when [checker] allows it in a [webViewType]; false when refused or not opened. */
fun checkUrlAndOpen(
    url: String,
    checker: PlusLoadingState,
    webViewType: WebViewType,
    navigationReason: NavigationReason,
    open: () -> Boolean
): Boolean = checker.check(url, navigationReason, webViewType) && open()
