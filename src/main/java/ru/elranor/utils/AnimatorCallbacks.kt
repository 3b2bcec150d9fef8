package ru.elranor.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/** Runs [onStart] when an animation starts and [onEnd] when it ends (or is cancelled). */
class AnimatorCallbacks(
    private val onStart: () -> Unit = AnimatorListener2,
    private val onEnd: () -> Unit = AnimatorListener2,
) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) = onStart()

    override fun onAnimationEnd(animation: Animator) = onEnd()
}
