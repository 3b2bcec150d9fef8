package com.yandex.bank.core.mvp

import android.view.View
import com.yandex.bank.core.design.design.utils.ViewUtils

/**
 * A one-off event a view model sends to its screen (a toast, a dialog, a navigation).
 */
interface SideEffect

/**
 * Maps a view model's state to what its screen shows.
 */
fun interface StateMapper<S, VS> {
    fun mapToViewState(state: S): VS
}

/**
 * A screen whose own view gets the input focus once laid out.
 */
interface ViewProvider {
    fun provideView(): View?
}

/**
 * Focuses [view] after [delayMs], or hides the keyboard when it cannot take focus.
 */
class ViewRunnable(private val view: View, private val delayMs: Long) : Runnable {
    override fun run() {
        if (delayMs > 0) {
            view.postDelayed(ViewRunnable(view, 0), delayMs)
        } else if (!view.requestFocus()) {
            ViewUtils.hideKeyboard(view)
        }
    }
}
