/*
 * On every global layout of the tracked view tree, this schedules a visibility check on the
 * detector's scheduler.
 */
package com.yandex.plus.home.plaque.widget

import android.view.ViewTreeObserver

internal class GlobalLayoutCheck(private val detector: DefaultPlaqueVisibilityDetector) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        detector.scheduler.schedule { detector.checkVisibility() }
    }
}
