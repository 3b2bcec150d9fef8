package com.yandex.payment.sdk.ui

import android.app.Activity
import com.yandex.payment.sdk.PaymentKit

/** The theme of an SDK screen: the one its PaymentKit resolved from the app's PaymentSdkTheme, else its manifest's. */
internal object ThemeResolver {
    fun resolveTheme(activity: Activity): Int =
        activity.intent.getIntExtra(PaymentKit.EXTRA_THEME_RES, 0).takeIf { it != 0 }
            ?: activity.packageManager.getActivityInfo(activity.componentName, 0).themeResource
}
