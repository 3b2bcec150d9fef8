package com.yandex.payment.sdk.ui.view

/** Brings page URLs to one form so they can be compared: no surrounding blanks, no trailing slash. */
object UrlHelper {
    fun normalize(url: String?): String = url.orEmpty().trim().trimEnd('/')
}
