/*
 * Gets the process-wide WebView CookieManager lazily, on first access.
 */
package com.yandex.passport.sloth

import android.content.Context
import android.webkit.CookieManager

class SlothCookieManager(context: Context) {
    val cookieManager: CookieManager by lazy {
        CookieManager.getInstance()
    }
}
