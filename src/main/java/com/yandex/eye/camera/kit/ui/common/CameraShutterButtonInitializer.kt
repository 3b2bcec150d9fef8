/*
 * Looks up the shutter button, typed as FrameLayout, by id under the owner's rootView and returns
 * null when it is absent.
 */
package com.yandex.eye.camera.kit.ui.common

import android.widget.FrameLayout
import ru.yandex.mobile.gasstations.R

private class CameraShutterButtonInitializer(private val owner: DefaultUiCameraModeViewImpl) : () -> FrameLayout? {
    override fun invoke(): FrameLayout? {
        return owner.rootView.findViewById(R.id.cameraShutterButton)
    }
}
