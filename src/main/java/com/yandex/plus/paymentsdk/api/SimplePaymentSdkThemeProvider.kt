package com.yandex.plus.paymentsdk.api

import androidx.annotation.StyleRes
import com.yandex.payment.sdk.ui.ThemeResolution

/** The card payment screens' styles for the light and the dark theme. */
interface SimplePaymentSdkThemeProvider {
    @get:StyleRes
    val lightStyleRes: Int

    @get:StyleRes
    val darkStyleRes: Int
}

/** A theme's resolution: the payment screens take the theme's style whatever the context. */
internal class SimplePaymentSdkThemeList(theme: SimplePaymentSdkTheme) : ThemeResolution {
    override val themeRes: Int = theme.styleRes
}
