package com.yandex.bank.feature.webview.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The close control a web view screen shows ("control" of an open_web link).
 */
sealed interface WebViewAppearanceOption : Parcelable {

    @Parcelize
    object Arrow : WebViewAppearanceOption

    @Parcelize
    object Cross : WebViewAppearanceOption

    @Parcelize
    object None : WebViewAppearanceOption
}
