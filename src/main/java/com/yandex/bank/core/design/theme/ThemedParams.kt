package com.yandex.bank.core.design.theme

import android.content.Context
import android.os.Parcelable
import com.yandex.bank.core.design.theme.ThemeUtils

/**
 * Parcelable holder of a value for the light and the dark theme.
 */
interface ThemedParams<T> : Parcelable {

    /**
     * Value for the [ThemeType.LIGHT] theme
     */
    val light: T

    /**
     * Optional Value for the [ThemeType.DARK] theme
     */
    val dark: T?

    /**
     * Returns [dark] for a dark themed context if it is set, otherwise [light].
     */
    fun select(themedContext: Context): T {
        return if (ThemeUtils.isDarkTheme(themedContext)) {
            // Dark themed contexts fall back to the light value, so dark may stay null.
            dark ?: light
        } else {
            light
        }
    }
}
