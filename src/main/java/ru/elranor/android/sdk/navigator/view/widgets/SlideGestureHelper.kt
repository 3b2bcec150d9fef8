package ru.elranor.android.sdk.navigator.view.widgets

import android.content.Context
import android.graphics.PointF
import android.view.MotionEvent

/**
 * The drag state that ScrollingProgressBarView's touch handling drives: the last accepted event,
 * the finger's move since it and the pressures of both.
 */
class SlideGestureHelper(context: Context, val listener: Listener) {

    interface Listener {
        /** Returns whether the drag may begin. */
        fun onDragStart(): Boolean
        fun onDragMove(helper: SlideGestureHelper?)
        fun onDragEnd()
    }

    var inProgress = false
    var previousEvent: MotionEvent? = null
    val moveDelta = PointF()
    var currentPressure = 1f
        private set
    var previousPressure = 1f
        private set

    fun resetState() {
        previousEvent?.recycle()
        previousEvent = null
        inProgress = false
        moveDelta.set(0f, 0f)
    }

    fun updateStateByEvent(event: MotionEvent) {
        val previous = previousEvent ?: return
        previousPressure = previous.pressure
        currentPressure = event.pressure
        moveDelta.set(event.x - previous.x, event.y - previous.y)
    }
}
