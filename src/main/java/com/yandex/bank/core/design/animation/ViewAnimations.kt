package com.yandex.bank.core.design.animation

import android.view.View
import android.view.ViewPropertyAnimator
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment

/** An animation of [view]'s alpha to [alpha], not yet started. */
fun animateAlpha(view: View, alpha: Float): ViewPropertyAnimator = view.animate().alpha(alpha)

/** An animation of [view]'s vertical offset to [translationY], not yet started. */
fun animateTranslationY(view: View, translationY: Float): ViewPropertyAnimator = view.animate().translationY(translationY)

/** Shows [view] and fades it in; the animation is not yet started. */
fun fadeInAndShow(view: View): ViewPropertyAnimator = view.animate().alpha(1f).withStartAction { view.isVisible = true }

/** Fades the view to [alpha]. */
fun View.alphaIn(alpha: Float): ViewPropertyAnimator = animateAlpha(this, alpha)

/** Fades the view of [fragment] out. */
fun View.alphaOut(@Suppress("UNUSED_PARAMETER") fragment: Fragment): ViewPropertyAnimator = animateAlpha(this, 0f)

/** Fades the view out, then runs [end] if [fragment]'s view is still there (e.g. to change what it shows and fade it in). */
fun View.alphaInWithEnd(fragment: Fragment, end: () -> Unit): ViewPropertyAnimator =
    animateAlpha(this, 0f).withEndAction { if (fragment.view != null) end() }
