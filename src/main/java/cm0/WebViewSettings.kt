package cm0

/** The settings of a [BaseWebView]'s pages. */
interface WebViewSettings {
    var javaScriptEnabled: Boolean
}
