/*
 * Supplies a payment SDK theme carrying one colour; resolve builds its resolution once, reuses it
 * and ignores the context.
 */
package com.yandex.plus.paymentsdk

import android.content.Context
import com.yandex.payment.sdk.ui.PaymentSdkTheme
import com.yandex.payment.sdk.ui.ThemeResolution

class SimpleTrustTheme(val themeColor: Int) : PaymentSdkTheme {
    private val themeList = lazy { SimpleTrustThemeList(this) }
    override fun resolve(context: Context): ThemeResolution = themeList.value
}
