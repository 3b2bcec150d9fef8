/*
 * Decides whether dark mode applies by reading the factory's current theme value on every call and
 * resolving it against the given context.
 */
package com.yandex.plus.home.webview

import android.content.Context

import com.yandex.plus.ui.core.theme.isDarkTheme

internal class DarkThemeProvider(
    private val factory: BasePlusHomeViewFactory,
    private val context: Context,
) : () -> Boolean {

    override fun invoke(): Boolean {
        val theme = factory.plusThemeStateFlow.value

        return theme.isDarkTheme(context)
    }
}
