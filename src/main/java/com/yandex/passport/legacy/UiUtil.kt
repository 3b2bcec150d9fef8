package com.yandex.passport.legacy

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StringRes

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

    /** Shows [text] in [view], or the string [defaultText] when there is none. */
    @JvmStatic
    fun setTextOrDefault(view: TextView, text: String?, @StringRes defaultText: Int) {
        if (text.isNullOrEmpty()) view.setText(defaultText) else view.text = text
    }

    /** The text that explains a field takes the colour of the field's hint. */
    @JvmStatic
    fun setHintColorFragment(edit: EditText, helper: TextView?) {
        helper?.setTextColor(edit.currentHintTextColor)
    }
}
