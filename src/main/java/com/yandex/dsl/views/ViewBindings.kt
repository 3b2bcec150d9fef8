package com.yandex.dsl.views

import android.util.TypedValue
import android.view.View
import android.widget.TextView
import android.view.ViewGroup
import androidx.annotation.AttrRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** View settings taken from the view's theme. */
object ViewBindings {

    /** Sets the text colour of [view] to the colour that the theme attribute [attr] names. */
    @JvmStatic
    fun setTextColorAttr(view: TextView, @AttrRes attr: Int) {
        resolveColor(view, attr)?.let(view::setTextColor)
    }

    /** Sets the view's background to the colour that the theme attribute [attr] names. */
    @JvmStatic
    fun setBackgroundColorAttr(view: View, @AttrRes attr: Int) {
        resolveColor(view, attr)?.let(view::setBackgroundColor)
    }

    private fun resolveColor(view: View, @AttrRes attr: Int): Int? {
        val value = TypedValue()
        if (!view.context.theme.resolveAttribute(attr, value, true)) return null
        return if (value.resourceId != 0) view.context.getColor(value.resourceId) else value.data
    }

    /** Runs [action] on each click of [view]. */
    @JvmStatic
    fun onClick(view: View, action: () -> Unit) = view.onClick(action)

    fun setTextResource(view: TextView, @StringRes text: Int) = view.setText(text)

    fun setBackground(view: View, @DrawableRes drawable: Int) = view.setBackgroundResource(drawable)

    /** Sets the view's vertical margins to the dimension [dimen]. */
    fun setDimen(view: View, @DimenRes dimen: Int) {
        val margin = view.resources.getDimensionPixelSize(dimen)
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.topMargin = margin
            it.bottomMargin = margin
            view.layoutParams = it
        }
    }

    /** Drops the click handlers set on [view]. */
    fun unbind(view: View) {
        view.setOnClickListener(null)
        view.setOnLongClickListener(null)
    }
}

fun View.unbind() = ViewBindings.unbind(this)

/** Sets this view's background to the colour that the theme attribute [attr] names. */
fun View.setBackgroundAttr(@AttrRes attr: Int) = ViewBindings.setBackgroundColorAttr(this, attr)
