package com.yandex.plus.home.webview.container

import com.yandex.plus.home.webview.WebViewOpenFormat

/** The formats of the views open in the home container, bottom first; a view opened without one takes [default]. */
internal class OpenFormatHolder(private val default: WebViewOpenFormat) {
    val formats = mutableListOf<WebViewOpenFormat>()

    /** The format a view opens with, kept until its holder is hidden. */
    fun push(requested: WebViewOpenFormat?): WebViewOpenFormat = (requested ?: default).also { formats += it }
}
