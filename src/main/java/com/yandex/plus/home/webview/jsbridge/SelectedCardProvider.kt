package com.yandex.plus.home.webview.jsbridge

/** The id of the payment card the user selected. */
internal class SelectedCardProvider(private val getSelectedCardId: () -> String) {
    fun getSelectedCardId(): String = getSelectedCardId.invoke()
}
