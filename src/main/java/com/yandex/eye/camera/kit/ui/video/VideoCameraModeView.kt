/*
 * Declares the video mode view contract: which shutter state to show, with optional animation, and
 * elapsed time against a maximum.
 */
package com.yandex.eye.camera.kit.ui.video

import cameramode.CameraModeView
import videomode.VideoCameraModePresenter

internal interface VideoCameraModeView : CameraModeView<VideoCameraModePresenter> {
    enum class ShutterState {
        UNKNOWN,
        DEFAULT,
        RECORDING,
        STOPPED
    }

    fun setShutterState(state: ShutterState, animate: Boolean)
    fun updateDuration(timeMs: Long, maxDuration: Long)
}
