package com.yandex.messaging.activity

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.CompletableDeferred

/**
 * The messenger's screens as a sheet over the activity, on a tablet: [container] slides up from
 * the bottom of [root] until expanded.
 */
class MessengerBottomSheetBehavior(private val activity: Activity, private val container: ViewGroup, private val root: View) {
    var state = STATE_COLLAPSED
        private set

    val expandedDeferred = CompletableDeferred<Unit>()

    /** Shows the sheet: sliding up on a fresh start, at once when the activity is recreated. */
    fun attach(animate: Boolean) {
        val expand = {
            state = STATE_EXPANDED
            expandedDeferred.complete(Unit)
            Unit
        }
        if (animate) {
            container.translationY = activity.resources.displayMetrics.heightPixels.toFloat()
            container.animate().translationY(0f).withEndAction(expand).start()
        } else {
            expand()
        }
    }

    private companion object {
        const val STATE_COLLAPSED = 4
        const val STATE_EXPANDED = 3
    }
}
