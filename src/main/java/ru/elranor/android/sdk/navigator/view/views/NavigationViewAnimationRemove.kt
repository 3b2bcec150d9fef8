/*
 * Provides a callable object that removes one view from a NavigationView's container, and an
 * animator listener that runs a callback when an animation ends.
 */
package ru.elranor.android.sdk.navigator.view.views

import android.view.View

internal class NavigationViewAnimationRemove(private val navigationView: NavigationView,
                                    private val removeView: View) : ()-> Unit {

    override fun invoke() {
        // Removal goes through containerView, not the NavigationView itself, so subclasses with a
        // separate container are handled.
        navigationView.containerView.removeView(removeView)
    }
}

/** Runs onComplete when the animation of an outgoing screen ends. */
internal class RemoveAnimationListener(private val onComplete: () -> Unit) : android.animation.AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: android.animation.Animator) = onComplete()
}
