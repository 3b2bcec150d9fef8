package com.yandex.bank.feature.webview.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Called when a web view screen closes; travels in the screen's arguments.
 */
interface WebViewCloseCallback : Parcelable {

    fun onClose()

    @Parcelize
    object EmptyCallback : WebViewCloseCallback {
        override fun onClose() = Unit
    }
}
