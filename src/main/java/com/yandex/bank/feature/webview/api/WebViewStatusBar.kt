/*
 * Parcelable status-bar look: an optional colour and whether icons are light.
 */
package com.yandex.bank.feature.webview.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class WebViewStatusBar(val color: Int?, val lightIcons: Boolean) : Parcelable
