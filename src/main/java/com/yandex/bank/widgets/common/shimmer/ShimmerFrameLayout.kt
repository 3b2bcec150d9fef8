package com.yandex.bank.widgets.common.shimmer

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import shimmer.ShimmerStyle

/** A container whose content shimmers, i.e. shows dimmed while it waits for something. */
class ShimmerFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    internal var style: ShimmerStyle = ShimmerStyle

    var isShimmering: Boolean = false
        private set

    fun start() {
        isShimmering = true
        alpha = style.dimmedAlpha
    }

    fun startShimmer() = start()

    fun stopShimmer() = stop()

    /** Shows and runs the shimmer while [loading], else takes it away. */
    fun setLoadingState(loading: Boolean) {
        visibility = if (loading) VISIBLE else GONE
        if (loading) start() else stop()
    }

    fun stop() {
        isShimmering = false
        alpha = 1f
    }
}
