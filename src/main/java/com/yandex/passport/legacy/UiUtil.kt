package com.yandex.passport.legacy

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object UiUtil {
    /** Focuses [view] and opens the keyboard for it; [onShown] runs once it was asked for. */
    @JvmStatic
    fun showSoftKeyboard(view: View, onShown: Runnable?) {
        view.requestFocus()
        view.post {
            val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            onShown?.run()
        }
    }

    @JvmStatic
    fun hideSoftKeyboard(view: View) {
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
