package com.yandex.passport.internal.ui.sloth.webcard

import android.animation.ValueAnimator
import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import com.dorvivex.darkside.dsl.views.LayoutUi
import com.dorvivex.darkside.slab.AbstractSlabUi
import com.yandex.passport.R

internal class WebCardSlothUi(
    activity: Activity,
    private val slabProvider: WebCardSlothSlabProvider
) : LayoutUi<FrameLayout>(activity) {
    private val animationDuration = 200L

    private var animator: ValueAnimator? = null

    val viewState = ViewState(
        cornerRadius = t5.c_2.c(20),
        hMargins = t5.c_2.b(16),
        vMargins = t5.c_2.b(16),
        height = t5.c_2.b(278),
        vBias = WebCardPosition.Bottom
    )

    override fun FrameLayout.c() {
        with((slabView() as AbstractSlabUi<FrameLayout>).a()) {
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
                // Setting the params again makes the new sizes and margins take effect.
                layoutParams = lp
            }
        }

        with((slabView() as AbstractSlabUi<FrameLayout>).a()) {
            // Clips the slab to the rounded outline. invalidateOutline makes the provider run
            // again with the current state.
            clipToOutline = true
            outlineProvider = RoundedOutlineProvider(this@WebCardSlothUi)
            requestLayout()
            invalidateOutline()
        }
    }

    private fun slabView(): d6.e<FrameLayout> = h6.i_2(slabProvider.slab.value)

    override fun d6.g_2.d(): FrameLayout {
        val context = (this as LayoutUi<*>).a
        val layout = com.dorvivex.darkside.dsl.views.layouts.b_2(context)
        // Attach the new layout to the enclosing builder when there is one
        if (this is d6.a_2) {
            this.i(layout)
        }
        layout.setBackgroundResource(R.drawable.passport_bg_webcard)
        layout.c((slabView() as AbstractSlabUi<FrameLayout>).a()) { }
        return layout
    }


    fun animateViewState(
        cornerRadius: Float? = null,
        vMargins: Int? = null,
        hMargins: Int? = null,
        height: Int? = null,
        position: WebCardPosition? = null
    ) {
        // A stored height of 0 is replaced by the view's current height, so the animation starts
        // from the card's real size.
        val startHeight = when (val h = viewState.height) {
            0 -> (slabView() as AbstractSlabUi<FrameLayout>).a().height
            else -> h
        }

        // The copy is a separate instance, so the animation keeps its starting values while
        // viewState itself changes.
        val startViewState = viewState.copy(height = startHeight)

        // A requested height of 0 means fill the parent (MATCH_PARENT); null keeps the current
        // height.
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

        // Only one animator may update viewState at a time.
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
            // This gets the raw requested height, not targetHeight, so it can still tell that 0
            // was asked for.
            addListener(HeightResetListener(height, this@WebCardSlothUi))
        }

        newAnimator.start()
        animator = newAnimator
    }

    internal fun interpolateHeight(
        heightRange: IntRange,
        fraction: Float
    ): Int {
        val start = heightRange.first
        val end = heightRange.last
        return when {
            // When growing, the height is interpolated linearly: from 100 to 300 at fraction 0.5
            // gives 200.
            end > start -> (start + (end - start) * fraction).toInt()
            else -> (start - (start - end) * fraction).toInt().coerceAtMost(end)
        }
    }

    internal data class ViewState(
        var cornerRadius: Float,
        var hMargins: Int,
        var vMargins: Int,
        var height: Int,
        var vBias: WebCardPosition
    )

    internal enum class WebCardPosition {
        Top, Mid, Bottom
    }
}
