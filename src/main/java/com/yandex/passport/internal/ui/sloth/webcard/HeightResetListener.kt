/*
 * Animator listener that acts only when an animation ends: if the requested height passed in was
 * 0, it stores MATCH_PARENT as the card's view-state height; the other callbacks do nothing.
 */
package com.yandex.passport.internal.ui.sloth.webcard

import android.animation.Animator
import android.view.ViewGroup

internal class HeightResetListener(
    private val height: Int?,
    private val ui: WebCardSlothUi
) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        // A requested height of 0 means the card fills its parent
        if (height == 0) {
            ui.viewState.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
    }

}
