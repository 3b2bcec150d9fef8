package com.yandex.bank.core.utils.ext.view

import android.view.View

/** Fades this view to [alpha] over [duration] ms after [startDelay] ms; [onEnd] runs when it gets there. */
fun View.animateAlpha(alpha: Float, duration: Long, onEnd: () -> Unit, startDelay: Long) {
    animate().alpha(alpha).setDuration(duration).setStartDelay(startDelay).withEndAction(onEnd).start()
}

/** Lays this view out again now, so that its position is known. */
fun View.refreshLayout() {
    measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.UNSPECIFIED))
    layout(left, top, right, top + measuredHeight)
}
