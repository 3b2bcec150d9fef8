/*
 * Shows the zoom scale and value views, then calls animateZoomVisibility with true and 0L so the
 * owner can animate them in.
 */
package com.yandex.eye.camera.kit.ui.common

import androidx.core.view.isVisible

private class BeginZoomListener(private val context: DefaultUiCameraModeViewImpl) : () -> Unit {
    override fun invoke() {
        context.zoomScaleView?.isVisible = true
        context.zoomValueView?.isVisible = true

        context.animateZoomVisibility(true, 0L)
    }
}
