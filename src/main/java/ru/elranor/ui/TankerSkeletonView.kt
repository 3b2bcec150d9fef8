/*
 * Placeholder view that shows a drawable background and plays the alpha animation while visible.
 * Attaching while on screen, or setting VISIBLE, restarts the animation from full opacity.
 * Detaching or hiding cancels and clears it.
 */
package ru.elranor.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import resources.ColorResolver
import ru.elranor.utils.extensions.isShownOnScreen
import ru.yandex.mobile.gasstations.R

class TankerSkeletonView : View {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        context.theme.obtainStyledAttributes(
            attrs, R.styleable.SkeletonAttrs, 0, 0
        ).apply {
            try {
                // The background comes from SkeletonAttrs index 0, falling back to
                // tanker_placeholder.
                background = ColorResolver.getDrawable(
                    context,
                    getResourceId(0, R.drawable.tanker_placeholder)
                )
            } finally {
                recycle()
            }
        }
    }

    fun startFadeLoop() {
        // Clearing first and resetting alpha to 1 makes each call restart the fade from a known
        // state instead of stacking animations.
        clearAnimation()
        alpha = 1f
        AnimationUtils.loadAnimation(context, R.anim.alpha)?.let { startAnimation(it) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Starts only when isShownOnScreen() is true, so a view attached while hidden stays still
        // until it is made visible.
        if (isShownOnScreen()) startFadeLoop()
    }

    override fun onDetachedFromWindow() {
        animation?.cancel()
        clearAnimation()
        super.onDetachedFromWindow()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE) startFadeLoop()
        else {
            animation?.cancel()
            clearAnimation()
        }
    }
}
