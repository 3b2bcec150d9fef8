/*
 * Calls animateZoomVisibility with false and 500L, then, if a zoom scale view exists, reports a
 * "set" event whose "zoomLevel" is its zoomProgress passed through ActivityDrawables.roundToInt.
 */
package com.yandex.eye.camera.kit.ui.common

import u0.ActivityDrawables
import y90.Analytics
import y90.EventReporter

private class EndZoomListener(private val context: DefaultUiCameraModeViewImpl) : () -> Unit {
    override fun invoke() {
        context.animateZoomVisibility(
            false,
            500L
        )

        // The pair's second element is cast to EventReporter, and no event is sent while
        // zoomScaleView is null.
        val eventReporterPair = Analytics.eventReporterPair
        context.zoomScaleView?.let {
            val zoomLevel = ActivityDrawables.roundToInt(it.zoomProgress)
            (eventReporterPair.second as EventReporter).send(
                "set",
                mapOf("zoomLevel" to zoomLevel)
            )
        }
    }
}
