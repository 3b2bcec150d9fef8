package com.yandex.bank.core.utils.ext.view

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** The kinds of window insets a view can keep clear of. */
object InsetTypes {
    fun systemBars(): Int = WindowInsetsCompat.Type.systemBars()
}

/**
 * Pads the view by the window insets of the given [types].
 */
fun View.applyInsets(types: InsetTypes.() -> Int) {
    val mask = InsetTypes.types()
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val bars = insets.getInsets(mask)
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        insets
    }
}
