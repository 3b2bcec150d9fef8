package jsbridge

import android.webkit.JavascriptInterface

/** What a landing page may ask of the SDK from its JavaScript: close the landing, or end the order. */
class LandingJsInterface(private val onClose: () -> Unit, private val onFinishOrder: () -> Unit) {
    @JavascriptInterface
    fun close() = onClose()

    @JavascriptInterface
    fun finishOrder() = onFinishOrder()
}
