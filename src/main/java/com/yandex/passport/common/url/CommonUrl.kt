package com.yandex.passport.common.url

import android.net.Uri

/** The address of a web page of the sign-in service. */
class CommonUrl(private val urlString: String) {
    fun toUri(): Uri = Uri.parse(urlString)

    override fun toString() = urlString

    companion object {
        fun from(uri: Uri) = CommonUrl(uri.toString())
    }
}
