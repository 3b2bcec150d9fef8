package request

/** A page that a simple web view opens: its address, whether it opens signed in, and who opened it. */
data class WebViewRequest(val url: String, val needAuthorization: Boolean, val from: String)
