package com.yandex.messaging.ui.chatinfo

import android.content.res.ColorStateList
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.core.widget.TextViewCompat
import themes.resolveColorAttr

/** Icons at the start of a settings row's text. */
object IconStyler {

    /** Puts the icon [icon] before the text of [view], tinted with the theme colour [tint]. */
    fun setTintedIcon(view: TextView, @DrawableRes icon: Int, @AttrRes tint: Int) {
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
        TextViewCompat.setCompoundDrawableTintList(view, ColorStateList.valueOf(view.context.resolveColorAttr(tint)))
    }

    /** Puts the icon [icon] before the text of [view], in its own colours. */
    fun setIcon(view: TextView, @DrawableRes icon: Int) = view.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
}
