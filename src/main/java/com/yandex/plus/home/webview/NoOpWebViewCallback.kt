/*
 * Three-argument callback that accepts its arguments and does nothing.
 */
package com.yandex.plus.home.webview

internal object NoOpWebViewCallback : Function3<String, String?, Boolean, Unit> {
    override fun invoke(p1: String, p2: String?, p3: Boolean) = Unit
}
