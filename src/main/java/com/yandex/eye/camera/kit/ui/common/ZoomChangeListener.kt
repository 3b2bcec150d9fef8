/*
 * Scales the raw zoom linearly so that minZoom maps to 0 and maxZoom to 1, shows the fraction and
 * the raw value, and passes the fraction to the presenter.
 */
package com.yandex.eye.camera.kit.ui.common

import g90.CameraModePresenter

private class ZoomChangeListener(private val context: DefaultUiCameraModeViewImpl) : (Float) -> Unit {
    override fun invoke(zoom: Float) {
        // For example, min 1, max 5 and zoom 3 give (3-1)/(5-1) = 0.5, and the label reads
        // "3.00x".
        val normalizedZoom = (zoom - context.minZoom) / (context.maxZoom - context.minZoom)

        context.zoomScaleView?.zoomProgress = normalizedZoom
        context.zoomValueView?.text = "%.2fx".format(zoom)
        (context.presenter as? CameraModePresenter)?.applyZoom(normalizedZoom)
    }
}
