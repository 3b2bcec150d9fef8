/*
 * Turns touches into three callbacks: a tap, the start of a long press (hold), and the end of that
 * hold. The long-click listener sets holding and calls onHold; onTouchEvent calls onUnHold on
 * release or cancel while holding; taps are ignored while a hold is active.
 */
package ru.elranor.android.sdk.navigator.view.widgets.pump

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class PumpControlButton : View {

    internal var onHold: () -> Unit = { }
    internal var onUnHold: () -> Unit = { }
    internal var onClick: () -> Unit = { }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        this.setOnClickListener {
            if (!holding) onClick()
        }
        this.setOnLongClickListener {
            holding = true
            onHold()
            // Returning true consumes the long click.
            true
        }
    }

    private var holding = false

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The base handling runs first, so the click and long-click listeners see the event before
        // the hold is ended here.
        val touchResult = super.onTouchEvent(event)
        // A release or a cancelled gesture ends a hold, so onUnHold runs at most once per hold.
        if (holding && (event?.actionMasked == MotionEvent.ACTION_UP ||
                    event?.actionMasked == MotionEvent.ACTION_CANCEL)) {
            holding = false
            onUnHold()
        }
        return touchResult
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
