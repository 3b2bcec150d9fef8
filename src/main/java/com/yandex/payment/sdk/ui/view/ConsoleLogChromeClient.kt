/*
 * Forwards only ERROR-level JavaScript console messages from a WebView to the given
 * WebViewListener.
 */
package com.yandex.payment.sdk.ui.view

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

class ConsoleLogChromeClient(
    private val listener: WebViewListener
) : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        // Only messages at the ERROR level pass.
        if (consoleMessage != null && consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            listener.onConsoleMessage(consoleMessage.message())
        }
        // Returning false leaves the message unhandled, so WebView's default console logging still
        // happens.
        return false
    }
}
