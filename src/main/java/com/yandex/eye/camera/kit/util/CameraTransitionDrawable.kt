/*
 * Cross-fades from an old drawable to a new one, then draws only the new one. startTransition
 * stores the duration and marks the fade pending. The next draw stamps the start time, and each
 * later draw raises the new drawable's alpha with elapsed time and lowers the old one's,
 * invalidating itself until the fade completes, when the old drawable is released.
 */
package com.yandex.eye.camera.kit.util

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock

class CameraTransitionDrawable(
    drawable: Drawable,
    private val newDrawable: Drawable
) : Drawable() {

    private enum class State { NONE, STARTING, RUNNING }

    private var state = State.NONE
    private var duration: Int = 0
    private var startTime: Long = 0
    private var oldDrawable: Drawable? = drawable

    init {
        newDrawable.bounds = drawable.bounds
    }

    fun startTransition(duration: Int) {
        this.duration = duration
        state = State.STARTING
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val old = oldDrawable
        if (old == null) {
            newDrawable.draw(canvas)
            return
        }
        // In the NONE state alpha is full, so drawing before startTransition drops the old
        // drawable at once without fading.
        val alpha = when (state) {
            State.STARTING -> {
                old.alpha = 0xFF
                startTime = SystemClock.uptimeMillis()
                state = State.RUNNING
                0
            }
            State.RUNNING -> {
                // For example, 150 ms into a 300 ms fade gives a ratio of 0.5 and alpha 127, so
                // the new drawable gets 127 and the old gets 128.
                val ratio = minOf((SystemClock.uptimeMillis() - startTime).toFloat() / duration, 1f)
                (ratio * 0xFF).toInt()
            }
            else -> 0xFF
        }
        if (alpha > 0) {
            newDrawable.alpha = alpha
            newDrawable.draw(canvas)
        }
        if (alpha < 0xFF) {
            old.alpha = 0xFF - alpha
            old.draw(canvas)
            invalidateSelf()
        } else {
            oldDrawable?.alpha = 0xFF
            oldDrawable = null
            state = State.NONE
        }
    }

    override fun setAlpha(alpha: Int) {
        newDrawable.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun equals(other: Any?): Boolean = newDrawable == other

    override fun hashCode(): Int = newDrawable.hashCode()
}
