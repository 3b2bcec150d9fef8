package com.yandex.bank.core.design.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewPropertyAnimator
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment

/** An animation of [view]'s alpha to [alpha], not yet started. */
fun animateAlpha(view: View, alpha: Float): ViewPropertyAnimator = view.animate().alpha(alpha)

/** An animation of [view]'s vertical offset to [translationY], not yet started. */
fun animateTranslationY(view: View, translationY: Float): ViewPropertyAnimator = view.animate().translationY(translationY)

/**
 * Shows [view] at once and fades it in; the animation is not yet started. A view has one animator, so callers
 * that then set its start action (a slide) replace none of this.
 */
fun fadeInAndShow(view: View): ViewPropertyAnimator = view.also { it.isVisible = true }.animate().alpha(1f).setListener(null)

/** Fades [view] out and hides it once the fade ends, whatever end action a caller then sets; not yet started. */
fun fadeOutAndGone(view: View): ViewPropertyAnimator = view.animate().alpha(0f).setListener(object : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.isVisible = false
    }
})

/** Fades the view to [alpha]. */
fun View.alphaIn(alpha: Float): ViewPropertyAnimator = animateAlpha(this, alpha)

/** Fades the view of [fragment] out. */
fun View.alphaOut(@Suppress("UNUSED_PARAMETER") fragment: Fragment): ViewPropertyAnimator = animateAlpha(this, 0f)

/** Fades the view out, then runs [end] if [fragment]'s view is still there (e.g. to change what it shows and fade it in). */
fun View.alphaInWithEnd(fragment: Fragment, end: () -> Unit): ViewPropertyAnimator =
    animateAlpha(this, 0f).withEndAction { if (fragment.view != null) end() }

/** [animateAlpha] of this view. */
@JvmName("animateViewAlpha")
fun View.animateAlpha(alpha: Float): ViewPropertyAnimator = animateAlpha(this, alpha)

/** Fades the view out, then runs [end] if [fragment]'s view is still there. */
fun View.fadeIn(fragment: Fragment, end: () -> Unit): ViewPropertyAnimator = alphaInWithEnd(fragment, end)

/** Fades the view of [fragment] out. */
fun View.fadeOut(fragment: Fragment): ViewPropertyAnimator = alphaOut(fragment)
