package com.yandex.bank.feature.webview.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class WebViewScreenParams(
    val url: String,
    val auth: Auth = Auth.NONE,
    val closeCallback: WebViewCloseCallback = WebViewCloseCallback.EmptyCallback,
    val appearance: WebViewAppearanceOption = WebViewAppearanceOption.Arrow,
    val statusBar: WebViewStatusBar? = null,
    val openKeyboardOnLoad: Boolean = false,
    val fitsSystemWindow: Boolean = true,
) : Parcelable {

    /**
     * Which session the page is opened with: none, the bank's, or the signed-in account's.
     */
    enum class Auth {
        NONE,
        BANK,
        YANDEX
    }
}
