package com.yandex.bank.core.design.animation

import android.view.View
import android.view.ViewPropertyAnimator
import androidx.core.view.isVisible

/** An animation of [view]'s alpha to [alpha], not yet started. */
fun animateAlpha(view: View, alpha: Float): ViewPropertyAnimator = view.animate().alpha(alpha)

/** An animation of [view]'s vertical offset to [translationY], not yet started. */
fun animateTranslationY(view: View, translationY: Float): ViewPropertyAnimator = view.animate().translationY(translationY)

/** Shows [view] and fades it in; the animation is not yet started. */
fun fadeInAndShow(view: View): ViewPropertyAnimator = view.animate().alpha(1f).withStartAction { view.isVisible = true }
