/*
 * Gives page scripts an object named __plusSDKMobileCompat whose onMessage hands each raw JSON
 * string to the MessagesListener unchanged.
 */
package com.yandex.plus.home.webview.bridge

import android.webkit.JavascriptInterface
import com.yandex.plus.home.webview.jsbridge.JsInterface

internal class PlusHomeJSInterface(private val messagesListener: MessagesListener) : JsInterface {

    override val name: String = "__plusSDKMobileCompat"

    interface MessagesListener {

        fun onMessageReceived(message: String)
    }

    /**
     * The annotation exposes onMessage to page scripts; WebView calls it on a background thread,
     * so the listener must not assume the main thread.
     */
    @JavascriptInterface
    fun onMessage(jsonMessage: String) {
        messagesListener.onMessageReceived(jsonMessage)
    }

    companion object
}
