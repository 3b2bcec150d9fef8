/*
 * Forwards a file chooser callback to the controller's onShowFileChooser handler, and does nothing
 * when that handler is null.
 */
package com.yandex.plus.home.webview

import android.net.Uri
import android.webkit.ValueCallback

internal class WebViewControllerChromeClientCallback(
    private val controller: WebViewController
) : Function1<ValueCallback<Array<Uri>>, Unit> {
    override fun invoke(p1: ValueCallback<Array<Uri>>) {
        controller.onShowFileChooser?.invoke(p1)
    }
}
