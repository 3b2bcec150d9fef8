/*
 * Looks up the mode switcher, typed as EyeCameraModeSwitcherView, by id under the owner's rootView
 * and returns null when no such view exists.
 */
package com.yandex.eye.camera.kit.ui.common

import com.yandex.eye.camera.kit.ui.view.EyeCameraModeSwitcherView
import ru.yandex.mobile.gasstations.R

private class CameraModeSwitcherInitializer(private val owner: DefaultUiCameraModeViewImpl) : () -> EyeCameraModeSwitcherView? {
    override fun invoke(): EyeCameraModeSwitcherView? {
        return owner.rootView.findViewById(R.id.cameraModeSwitcher)
    }
}
