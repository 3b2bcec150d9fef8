/*
 * Two static helpers that Java can call: one hides the soft keyboard for a view's window, and one
 * sets a view's click listener.
 */
package com.yandex.bank.core.design.design.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object ViewUtils {

    @JvmStatic
    fun hideKeyboard(view: View) {
        // If the context has no input method service, this is null and nothing is hidden.
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun setClickListener(view: View, listener: View.OnClickListener) {
        view.setOnClickListener(listener)
    }
}
