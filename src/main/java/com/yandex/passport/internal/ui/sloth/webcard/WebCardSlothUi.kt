/*
 * Hosts the slab's root view inside a backgrounded FrameLayout and animates its corner radius,
 * margins, height and position. createView adds the slab to the new layout, and onRootCreated then
 * applies viewState to the slab's layout params and sets its rounded outline. animateViewState
 * merges the given values with the current state into a target state. It then runs a ValueAnimator
 * whose update listener receives both states, and it keeps only one such animator running at a
 * time.
 */
package com.yandex.passport.internal.ui.sloth.webcard

import android.animation.ValueAnimator
import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.view.View
import com.dorvivex.darkside.dsl.views.LayoutUi
import com.yandex.passport.R
import metrics.Dimens
import viewdsl.ViewBuilderOwner
import viewdsl.ViewScope

internal class WebCardSlothUi(
    activity: Activity,
    val slabProvider: WebCardSlothSlabProvider
) : LayoutUi<FrameLayout>(activity) {
    /**
     * Length of every view-state animation, in milliseconds.
     */
    private val animationDuration = 200L

    /**
     * The running animation, kept so the next animateViewState call can cancel it first.
     */
    private var animator: ValueAnimator? = null

    /**
     * Initial state is a card at the bottom with 20dp corners, 16dp margins and a height of 278dp.
     */
    val viewState = ViewState(
        cornerRadius = Dimens.dpFloat(20),
        hMargins = Dimens.dp(16),
        vMargins = Dimens.dp(16),
        height = Dimens.dp(278),
        vBias = WebCardPosition.Bottom
    )

    override fun FrameLayout.onRootCreated() {
        with(slabView()) {
            // The params are only updated if they are FrameLayout params, which the slab has once
            // createView has added it to a FrameLayout.
            val lp = layoutParams as? FrameLayout.LayoutParams
            if (lp != null) {
                lp.apply {
                    height = viewState.height
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    setMarginStart(viewState.hMargins)
                    setMarginEnd(viewState.hMargins)
                    topMargin = viewState.vMargins
                    bottomMargin = viewState.vMargins
                    gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                }
                // Reassigning the params makes the view pick up the changed values.
                layoutParams = lp
            }
        }

        with(slabView()) {
            clipToOutline = true
            // Clipping to the outline from RoundedOutlineProvider rounds the corners, and
            // invalidateOutline makes the new provider take effect.
            outlineProvider = RoundedOutlineProvider(this@WebCardSlothUi)
            requestLayout()
            invalidateOutline()
        }
    }

    /**
     * Reading slab.value builds the slab on the first call, so every call returns the same root
     * view.
     */
    private fun slabView(): View = slabProvider.slab.value.root

    override fun ViewScope.createView(): FrameLayout {
        val context = ctx
        val layout = FrameLayout(context)
        // Attach the new layout to the enclosing builder when there is one
        if (this is ViewBuilderOwner) {
            this.addToParent(layout)
        }
        layout.setBackgroundResource(R.drawable.passport_bg_webcard)
        layout.addView(slabView())
        return layout
    }


    fun animateViewState(
        cornerRadius: Float? = null,
        vMargins: Int? = null,
        hMargins: Int? = null,
        height: Int? = null,
        position: WebCardPosition? = null
    ) {
        // A stored height of 0 has no pixel size, so the animation starts from the measured
        // height; for example, 0 stored with 600px laid out starts at 600.
        val startHeight = when (val h = viewState.height) {
            0 -> slabView().height
            else -> h
        }

        val startViewState = viewState.copy(height = startHeight)

        // A height of 0 requests fill-parent and null keeps the current height; for example,
        // height = 400 targets 400px.
        val targetHeight = when {
            height == 0 -> ViewGroup.LayoutParams.MATCH_PARENT
            height == null -> viewState.height
            else -> height
        }

        val newViewState = ViewState(
            cornerRadius ?: viewState.cornerRadius,
            hMargins ?: viewState.hMargins,
            vMargins ?: viewState.vMargins,
            targetHeight,
            position ?: viewState.vBias
        )

        // Cancelling first stops an older animation from writing to viewState alongside the new
        // one.
        animator?.cancel()

        val newAnimator = ValueAnimator.ofFloat(1f).apply {
            duration = animationDuration
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener(
                ViewStateUpdateListener(
                    this@WebCardSlothUi,
                    startViewState,
                    newViewState
                )
            )
            // This listener gets the raw requested height, so only a request of 0 ends with
            // MATCH_PARENT stored.
            addListener(HeightResetListener(height, this@WebCardSlothUi))
        }

        newAnimator.start()
        animator = newAnimator
    }

    /**
     * Maps an animation fraction to a height between the range ends; growth is linear, so 100..300
     * at 0.5 gives 200.
     */
    internal fun interpolateHeight(
        heightRange: IntRange,
        fraction: Float
    ): Int {
        val start = heightRange.first
        val end = heightRange.last
        // When the height shrinks, it falls linearly and is never below the end value; for
        // example, 300 to 100 at 0.25 gives 250.
        return when {
            end > start -> (start + (end - start) * fraction).toInt()
            // A card that is to fill its parent (MATCH_PARENT) takes that size at once.
            end == ViewGroup.LayoutParams.MATCH_PARENT -> end
            else -> (start - (start - end) * fraction).toInt().coerceAtLeast(end)
        }
    }

    /**
     * Fields are var so the state can change in place, and copy() gives animateViewState its
     * starting snapshot.
     */
    internal data class ViewState(
        var cornerRadius: Float,
        var hMargins: Int,
        var vMargins: Int,
        var height: Int,
        var vBias: WebCardPosition
    )

    /**
     * Vertical placement of the card, stored in ViewState as vBias.
     */
    internal enum class WebCardPosition {
        Top, Mid, Bottom
    }
}
