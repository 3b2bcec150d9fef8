/*
 * On every scroll change in the tracked view tree, this schedules a visibility check on the
 * detector's scheduler.
 */
package com.yandex.plus.home.plaque.widget

import android.view.ViewTreeObserver

internal class ScrollChangedCheck(private val detector: DefaultPlaqueVisibilityDetector) :
    ViewTreeObserver.OnScrollChangedListener {
    override fun onScrollChanged() {
        detector.scheduler.schedule { detector.checkVisibility() }
    }
}
