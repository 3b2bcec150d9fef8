package com.yandex.plus.home.webview.jsbridge

import android.webkit.JavascriptInterface

/** Lets a page read the selected card's id. */
internal class SelectedCardJSInterface(private val selectedCardProvider: SelectedCardProvider) : JsInterface {

    override val name: String = "__plusSDKSelectedCard"

    @JavascriptInterface
    fun getSelectedCardId(): String = selectedCardProvider.getSelectedCardId()
}
