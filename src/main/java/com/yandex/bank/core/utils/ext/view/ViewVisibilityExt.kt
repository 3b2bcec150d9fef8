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

/** Fades this view in or out over [duration] ms (after [delay] ms); a hidden view takes [hiddenVisibility]. */
fun View.setVisibleAnimated(visible: Boolean, duration: Long? = null, hiddenVisibility: Int = View.GONE, delay: Long = 0L) {
    if (visible == (visibility == View.VISIBLE)) {
        if (visible) {
            animate().cancel()
            animate().alpha(1f).setStartDelay(delay).apply { duration?.let(::setDuration) }
        }
        return
    }
    animate().cancel()
    if (visible) {
        alpha = 0f
        visibility = View.VISIBLE
        animate().alpha(1f).setStartDelay(delay).apply { duration?.let(::setDuration) }
    } else {
        animate().alpha(0f).setStartDelay(delay).apply { duration?.let(::setDuration) }.withEndAction { visibility = hiddenVisibility }
    }
}
