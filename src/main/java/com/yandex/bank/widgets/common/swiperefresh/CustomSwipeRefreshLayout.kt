/*
 * Extends SwipeRefreshLayout by watching touches before its normal handling. A drag that starts
 * while refresh is enabled and the child cannot scroll up reports progress on every move. It
 * reports a finish on release or cancel. Every event still goes on to SwipeRefreshLayout
 * unchanged.
 */
package com.yandex.bank.widgets.common.swiperefresh

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Pull-to-refresh that also tells [PullDownProgressListener] how far (0–100 % of the refresh distance) the content
 * is pulled down while the user drags, and when the drag ends.
 */
open class CustomSwipeRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : SwipeRefreshLayout(context, attrs) {

    interface PullDownProgressListener {
        fun onPullDownProgress(progress: Int)
        fun onPullDownFinished()
    }

    private var pullDownProgressListener: PullDownProgressListener? = null
    /**
     * Y of a down that can start a pull; null otherwise, which stops both progress and finish
     * reports for that gesture.
     */
    private var downY: Float? = null

    fun setPullDownProgressListener(listener: PullDownProgressListener?) {
        pullDownProgressListener = listener
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y.takeIf { isEnabled && !canChildScrollUp() }
            MotionEvent.ACTION_MOVE -> downY?.let { start ->
                val progress = ((ev.y - start) * 100 / progressViewEndOffset.coerceAtLeast(1)).toInt().coerceIn(0, 100)
                pullDownProgressListener?.onPullDownProgress(progress)
            }
            // A finish is reported only for a gesture that had a recorded down, and the reset
            // stops later moves from reporting.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (downY != null) {
                downY = null
                pullDownProgressListener?.onPullDownFinished()
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
