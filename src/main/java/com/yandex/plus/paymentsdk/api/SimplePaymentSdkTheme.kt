/*
 * Wraps an Android style resource as a PaymentSdkTheme whose resolution is a
 * SimplePaymentSdkThemeList built from this theme.
 */
package com.yandex.plus.paymentsdk.api

import android.content.Context
import androidx.annotation.StyleRes
import com.yandex.payment.sdk.ui.PaymentSdkTheme
import com.yandex.payment.sdk.ui.ThemeResolution

class SimplePaymentSdkTheme(
    @StyleRes val styleRes: Int
) : PaymentSdkTheme {
    /**
     * Built on first resolve and then returned for every context.
     */
    private val themeList by lazy {
        SimplePaymentSdkThemeList(this)
    }

    override fun resolve(context: Context): ThemeResolution {
        return themeList
    }
}
