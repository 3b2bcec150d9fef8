// Stand-in for the AliceKit library's animator DSL (com.yandex.alicekit, not served): the views' property
// animations that a builder gathers, played together.
package com.yandex.alicekit.core.views.animator

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.view.View

/** Builds one animation of several views' properties, played together. */
class DslAnimatorBuilder {
    var duration = 0L
    var interpolator: TimeInterpolator? = null

    private val animators = ArrayList<Animator>()

    fun targets(block: Targets.() -> Unit) = Targets().block()

    inner class Targets {
        operator fun View.invoke(block: ViewTarget.() -> Unit) = ViewTarget(this).block()

        /** Animates a value from [from] to [to], handing each step to [onUpdate]. */
        fun custom(from: Float, to: Float, onUpdate: (Float) -> Unit) {
            animators += ValueAnimator.ofFloat(from, to).apply { addUpdateListener { onUpdate(it.animatedValue as Float) } }
        }
    }

    inner class ViewTarget(private val view: View) {
        fun alpha(value: Float) {
            animators += ObjectAnimator.ofFloat(view, View.ALPHA, value)
        }
    }

    fun build(): Animator = AnimatorSet().also { set ->
        set.playTogether(animators)
        set.duration = duration
        interpolator?.let(set::setInterpolator)
    }
}

/** Plays the animation and suspends until it ends. */
suspend fun DslAnimatorBuilder.startAndAwait() = build().startAndSuspend()
