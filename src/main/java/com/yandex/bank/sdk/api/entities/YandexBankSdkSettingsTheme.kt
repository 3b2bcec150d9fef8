/*
 * Lists the theme choices and picks a default by OS version: SYSTEM on API level 29 (Q) and above,
 * LIGHT below.
 */
package com.yandex.bank.sdk.api.entities

import android.os.Build

enum class YandexBankSdkSettingsTheme {
    LIGHT,
    DARK,
    SYSTEM;

    companion object {
        /**
         * Exposes the default as a static field to Java callers instead of through a getter.
         */
        @JvmField
        val DEFAULT_SETTINGS_THEME: YandexBankSdkSettingsTheme =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                SYSTEM
            } else {
                LIGHT
            }
    }
}
