package webview

/** The SDK's web view feature as other screens hold it. */
interface WebViewFeature
