package com.yandex.bank.core.utils.ext.view

import android.view.View
import android.widget.TextView
import androidx.annotation.AttrRes
import extensions.getThemeColor

/** The colour the view's theme gives [attr]. */
fun View.getColorFromAttr(@AttrRes attr: Int): Int = context.getThemeColor(attr)

/** Colours the text with the colour the view's theme gives [attr]. */
fun TextView.setTextColorAttr(@AttrRes attr: Int) = setTextColor(getColorFromAttr(attr))
