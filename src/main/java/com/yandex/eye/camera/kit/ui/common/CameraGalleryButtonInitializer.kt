/*
 * Looks up the gallery button, typed as ClippedImageView, by id under the owner's rootView and
 * returns null when it is absent.
 */
package com.yandex.eye.camera.kit.ui.common

import com.yandex.eye.camera.kit.ui.view.ClippedImageView
import ru.yandex.mobile.gasstations.R

private class CameraGalleryButtonInitializer(private val owner: DefaultUiCameraModeViewImpl) : () -> ClippedImageView? {
    override fun invoke(): ClippedImageView? {
        return owner.rootView.findViewById(R.id.cameraGalleryButton)
    }
}
