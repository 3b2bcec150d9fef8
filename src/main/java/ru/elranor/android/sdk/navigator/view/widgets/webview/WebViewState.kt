package ru.elranor.android.sdk.navigator.view.widgets.webview

import android.webkit.WebResourceError

/** Where a page of the SDK's web view is: loading a URL, loaded, or failed. */
sealed class WebViewState {
    data class Loading(val url: String) : WebViewState()
    object Loaded : WebViewState()
    data class Error(val error: WebResourceError) : WebViewState()
}
