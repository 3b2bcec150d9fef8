// Stand-in for the AliceKit library's animator DSL (com.yandex.alicekit, not served): the views' property
// animations that a builder gathers, played together.
package com.yandex.alicekit.core.views.animator

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.view.View

/** Builds one animation of several views' properties, played together. */
class DslAnimatorBuilder {
    var duration = 0L
    var interpolator: TimeInterpolator? = null

    private val animators = ArrayList<Animator>()

    fun targets(block: Targets.() -> Unit) = Targets().block()

    inner class Targets {
        operator fun View.invoke(block: ViewTarget.() -> Unit) = ViewTarget(this).block()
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
