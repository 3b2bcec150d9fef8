package com.yandex.payment.sdk.ui

import android.content.Context
import androidx.annotation.StyleRes

/** A host's theme for the SDK's screens, resolved per context (e.g. light or dark). */
interface PaymentSdkTheme {
    fun resolve(context: Context): ThemeResolution
}

/** The style that the SDK's screens apply. */
interface ThemeResolution {
    @get:StyleRes
    val themeRes: Int
}
