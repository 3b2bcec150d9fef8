package com.yandex.bank.core.utils.ext.view

import android.graphics.Rect
import android.view.View

/** Whether some of this view is on screen, inside [parent] when one is given. */
fun View?.isRectVisible(parent: View?): Boolean {
    if (this == null || !isShown) return false
    val rect = Rect()
    if (!getGlobalVisibleRect(rect)) return false
    val parentRect = Rect()
    return parent == null || (parent.getGlobalVisibleRect(parentRect) && Rect.intersects(rect, parentRect))
}

/** Fades this view in or out; a hidden view is gone. */
fun View.setVisibleAnimated(visible: Boolean) {
    if (visible == (visibility == View.VISIBLE)) return
    animate().cancel()
    if (visible) {
        alpha = 0f
        visibility = View.VISIBLE
        animate().alpha(1f)
    } else {
        animate().alpha(0f).withEndAction { visibility = View.GONE }
    }
}
