package com.yandex.plus.paymentsdk

import android.content.Context
import com.yandex.payment.sdk.ui.f_2
import com.yandex.payment.sdk.ui.g_2

class SimpleTrustTheme(val themeColor: Int) : f_2 {
    /**
     * Built once on first resolve, then reused; context is ignored.
     */
    private val themeList = lazy { SimpleTrustThemeList(this) }
    override fun resolve(context: Context): g_2 = themeList.value
}
