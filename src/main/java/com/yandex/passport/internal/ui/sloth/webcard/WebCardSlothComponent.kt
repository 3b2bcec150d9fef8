package com.yandex.passport.internal.ui.sloth.webcard

import android.animation.ValueAnimator
import android.graphics.Outline
import android.os.Bundle
import android.view.View
import android.view.ViewOutlineProvider
import com.yandex.passport.internal.ui.sloth.DependenciesFactory
import com.yandex.passport.sloth.MetricaReporter
import com.yandex.passport.sloth.data.SlothParams

internal class WebCardSlothModule(val activity: WebCardSlothActivity, val extras: Bundle)

/** The web card's session and its screen: a cancel on the card closes it as cancelled. */
internal class WebCardSlothComponent(module: WebCardSlothModule, reporter: MetricaReporter) {
    val params = SlothParams.from(module.extras)
    val ui = WebCardSlothUi(
        module.activity,
        WebCardSlothSlabProvider(DependenciesFactory(module.activity, reporter)) { module.activity.finishWithResult(WebCardSlothResult.Cancelled) },
    )
}

/** Rounds the card's corners by the radius of the card's current state. */
internal class RoundedOutlineProvider(private val ui: WebCardSlothUi) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, ui.viewState.cornerRadius)
    }
}

/** Moves the card's state from [from] to [to] as the animation runs, and lays the card out anew. */
internal class ViewStateUpdateListener(
    private val ui: WebCardSlothUi,
    private val from: WebCardSlothUi.ViewState,
    private val to: WebCardSlothUi.ViewState,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val fraction = animation.animatedFraction
        fun between(start: Int, end: Int) = (start + (end - start) * fraction).toInt()
        ui.viewState.cornerRadius = from.cornerRadius + (to.cornerRadius - from.cornerRadius) * fraction
        ui.viewState.hMargins = between(from.hMargins, to.hMargins)
        ui.viewState.vMargins = between(from.vMargins, to.vMargins)
        ui.viewState.height = ui.interpolateHeight(from.height..to.height, fraction)
        ui.viewState.vBias = to.vBias
        // The root's setup lays the card out by the state again.
        with(ui) { root.onRootCreated() }
    }
}
