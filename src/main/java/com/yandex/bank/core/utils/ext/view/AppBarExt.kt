package com.yandex.bank.core.utils.ext.view

import android.view.View
import androidx.annotation.DimenRes
import com.google.android.material.appbar.AppBarLayout

fun AppBarLayout.addOffsetChangedListener(listener: AppBarLayout.OnOffsetChangedListener?) =
    addOnOffsetChangedListener(listener)

/** Whether the app bar stands fully open (not scrolled up at all). */
val AppBarLayout.isAppBarExpanded: Boolean
    get() = top >= 0

/** Shown and laid out with some size on screen. */
fun View.isDisplayed(): Boolean = isShown && width > 0 && height > 0

fun View.getDimen(@DimenRes id: Int): Float = resources.getDimension(id)
