/*
 * Passes a tap at (x, y), with the gesture area's current width and height, to the presenter's
 * handleFocusTap, and starts the focus indicator at that point only when the call returns true.
 */
package com.yandex.eye.camera.kit.ui.common

import android.graphics.PointF
import android.util.Size
import g90.CameraModePresenter

private class FocusTouchListener(private val owner: DefaultUiCameraModeViewImpl) : (Float, Float) -> Unit {
    override fun invoke(x: Float, y: Float) {
        // With no gesture area there is no size to send, so the tap is ignored.
        val gestureDetectingArea = owner.gestureDetectingArea ?: return
        val viewSize = Size(gestureDetectingArea.width, gestureDetectingArea.height)
        // A presenter that is not a CameraModePresenter gives null here, which ends the call.
        val isFocused = (owner.presenter as? CameraModePresenter)?.handleFocusTap(
            PointF(x, y),
            viewSize
        ) ?: return
        if (isFocused) {
            owner.focusIndicators?.startAt(x, y)
        }
    }
}
