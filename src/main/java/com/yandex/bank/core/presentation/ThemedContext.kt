package com.yandex.bank.core.presentation

import android.content.Context
import android.view.ContextThemeWrapper
import androidx.annotation.StyleRes

/**
 * A context in a bank theme that can be switched while the screen lives.
 */
class ThemedContext(base: Context, @StyleRes themeRes: Int) : ContextThemeWrapper(base, themeRes)
