package com.yandex.bank.core.presentation

import com.yandex.bank.core.design.theme.ThemeType
import kotlinx.coroutines.flow.StateFlow

/**
 * A fragment or activity that gives the screens inside it their theme.
 */
interface ThemeProvider {
    val themeType: StateFlow<ThemeType>
}
