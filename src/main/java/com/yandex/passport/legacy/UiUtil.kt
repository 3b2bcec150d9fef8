package com.yandex.passport.legacy

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StringRes

object UiUtil {
    /** The drawable the theme gives [attr], or [defaultDrawable] when it gives none. */
    @JvmStatic
    fun resolveDrawable(context: Context, theme: android.content.res.Resources.Theme, attr: Int, defaultDrawable: Int): android.graphics.drawable.Drawable? {
        val value = android.util.TypedValue()
        val id = if (theme.resolveAttribute(attr, value, true) && value.resourceId != 0) value.resourceId else defaultDrawable
        return androidx.core.content.ContextCompat.getDrawable(context, id)
    }

    /** Focuses [view] and opens the keyboard for it; then [message], the text that explains the field, is read out. */
    @JvmStatic
    fun showSoftKeyboard(view: View, message: View?) {
        view.requestFocus()
        view.post {
            val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            message?.sendAccessibilityEvent(android.view.accessibility.AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).toInt()

    /** Tints [progressBar]'s spinner in the colour [colorRes]. */
    @JvmStatic
    fun tintProgressBar(context: Context, progressBar: android.widget.ProgressBar, colorRes: Int) {
        progressBar.indeterminateTintList = android.content.res.ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(context, colorRes))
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
