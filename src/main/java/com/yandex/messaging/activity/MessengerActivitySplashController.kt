/*
 * Shows a splash view inside the bottom sheet container while hiding the fragment container. It
 * can hold until the sheet is expanded, then fades the splash out and restores the fragments. The
 * shown flag pairs each hide with an earlier show.
 */
package com.yandex.messaging.activity

import android.view.View
import android.view.animation.AccelerateInterpolator
import com.yandex.alicekit.core.views.animator.DslAnimatorBuilder
import com.yandex.alicekit.core.views.animator.startAndAwait
import kotlinx.coroutines.delay
import splash.SplashUi

// Bottom sheet state meaning "expanded".
private const val STATE_EXPANDED = 3

class MessengerActivitySplashController(
    private val activity: MessengerActivity
) {

    private val ui: MessengerActivityUi
        get() = activity.ui

    private val splashView = SplashUi(activity)

    /**
     * Makes a repeated show or hide, or a hide without a show, a no-op.
     */
    private var shown = false

    suspend fun show(bottomSheetBehavior: MessengerBottomSheetBehavior?) {
        if (!shown) {
            shown = true
            ui.fragmentContainer.visibility = View.GONE
            ui.bottomsheetContainer.addView(splashView.view())
            // Waits 250 ms before checking the sheet state.
            delay(250)
            // If bottomSheetBehavior is null, no wait happens. Otherwise show suspends until
            // expandedDeferred completes, unless the sheet is already expanded.
            if (bottomSheetBehavior?.state != STATE_EXPANDED) {
                bottomSheetBehavior?.expandedDeferred?.await()
            }
        }
    }

    suspend fun hide() {
        if (shown) {
            shown = false
            ui.fragmentContainer.visibility = View.VISIBLE
            val animator = DslAnimatorBuilder().apply {
                targets {
                    splashView.view().invoke {
                        alpha(0f)
                    }
                }
                duration = 250
                interpolator = AccelerateInterpolator()
            }
            // Suspends until the 250 ms fade to zero alpha ends, so the view is removed only after
            // it is invisible.
            animator.startAndAwait()
            ui.bottomsheetContainer.removeView(splashView.view())
        }
    }
}
