package com.yandex.plus.home.webview.error

import kotlin.jvm.internal.Lambda

/**
 * Reads errorView.retryCallback on each call rather than capturing it once.
 */
internal class RetryButtonAction(val errorView: DefaultHomeErrorView) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        errorView.retryCallback.invoke()
    }
}
