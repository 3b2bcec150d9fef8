package com.yandex.plus.home.webview.home

/**
 * Передаёт полученное из WebView сообщение во view.
 */
internal suspend fun PlusHomeWebPresenter.subscribeOnWebViewReceiverMessages(message: String) {
    // The message string is forwarded unchanged, with no parsing here.
    viewStateOrThrow.sendJsonEvent(message)
}
