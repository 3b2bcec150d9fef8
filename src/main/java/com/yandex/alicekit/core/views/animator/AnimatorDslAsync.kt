/*
 * Bridges an Android Animator to coroutines. startAndSuspend attaches a listener, starts the
 * animator and suspends until the listener resumes the continuation. An end resumes normally, an
 * animation cancel resumes with CancellationException, and cancelling the coroutine cancels the
 * animator.
 */
package com.yandex.alicekit.core.views.animator

import android.animation.Animator
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Starts the animation and suspends caller until it ends.
 *
 * Exceptions:
 * @throws [CancellationException] if the coroutine is cancelled during waiting.
 */
suspend fun Animator.startAndSuspend() {
    suspendCancellableCoroutine<Unit> {
        val animator = this
        val listener = object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator){}
            override fun onAnimationStart(animation: Animator){}

            override fun onAnimationCancel(animation: Animator) {
                // Animator.cancel() calls onAnimationCancel and then onAnimationEnd, so the
                // isActive checks stop the continuation from being resumed twice.
                if (it.isActive) it.resumeWithException(CancellationException())
            }

            override fun onAnimationEnd(animation: Animator) {
                animation.removeListener(this)
                if (it.isActive) it.resume(Unit)
            }
        }

        // The listener is attached before start() so that an end fired during start() is still
        // seen.
        animator.addListener(listener)

        // Cancelling the coroutine cancels the animator; the callbacks then find the continuation
        // inactive and resume nothing.
        it.invokeOnCancellation {
            animator.cancel()
        }

        animator.start()
    }
}
