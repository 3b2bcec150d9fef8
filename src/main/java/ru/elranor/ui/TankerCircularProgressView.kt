/*
 * Image view that spins its drawable in place, one full turn per second without end. It starts
 * whenever it is attached while visible or made visible, and it cancels when hidden or detached.
 * The rotation animation is created once and kept as the view's animation, so later starts reuse
 * it.
 */
package ru.elranor.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.appcompat.widget.AppCompatImageView

class TankerCircularProgressView : AppCompatImageView {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun startSpinning() {
        // Only the first call builds the animation. A pivot of 0.5 relative to self rotates around
        // the view's center.
        if (animation == null) {
            (RotateAnimation(
                0f,
                360f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            ).also {
                it.repeatCount = Animation.INFINITE
                // Linear interpolation keeps the speed constant, so there is no slowdown at the
                // seam between repeats.
                it.setInterpolator(LinearInterpolator())
                it.duration = SPINNING_DURATION
            }).also { animation = it }
        }
        animation.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (visibility == View.VISIBLE) {
            startSpinning()
        }
    }

    override fun onDetachedFromWindow() {
        animation?.cancel()
        super.onDetachedFromWindow()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // INVISIBLE and GONE both stop the rotation.
        if (visibility != View.VISIBLE) {
            animation?.cancel()
        } else {
            startSpinning()
        }
    }

    companion object {
        private const val SPINNING_DURATION = 1000L
    }
}
