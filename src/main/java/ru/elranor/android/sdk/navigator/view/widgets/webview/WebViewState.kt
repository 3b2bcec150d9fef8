package ru.elranor.android.sdk.navigator.view.widgets.webview

import android.webkit.WebResourceError

/** Where a page of the SDK's web view is: navigating to a URL, loading it, loaded, or failed. */
sealed class WebViewState {
    data class Navigation(val url: String) : WebViewState()
    data class Loading(val url: String) : WebViewState()
    object Loaded : WebViewState()
    data class Error(val error: WebResourceError) : WebViewState()
}
