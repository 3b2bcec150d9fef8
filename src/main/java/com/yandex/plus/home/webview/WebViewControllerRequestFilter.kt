/*
 * Delegates request filtering to the controller's optional requestFilter, and answers false when
 * none is set.
 */
package com.yandex.plus.home.webview

import request.WebViewRequest

internal class WebViewControllerRequestFilter(
    private val controller: WebViewController
) : Function1<WebViewRequest, Boolean> {
    override fun invoke(request: WebViewRequest): Boolean = controller.requestFilter?.invoke(request) ?: false
}
