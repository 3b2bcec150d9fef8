/*
 * Looks up the zoom scale, typed as CameraZoomView, by id under the owner's rootView and returns
 * null when no such view exists.
 */
package com.yandex.eye.camera.kit.ui.common

import com.yandex.eye.camera.kit.ui.view.CameraZoomView
import ru.yandex.mobile.gasstations.R

private class ZoomScaleViewInitializer(private val owner: DefaultUiCameraModeViewImpl) : () -> CameraZoomView? {
    override fun invoke(): CameraZoomView? {
        return owner.rootView.findViewById(R.id.zoomScaleView)
    }
}
