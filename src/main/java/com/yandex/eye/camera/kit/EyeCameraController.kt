/*
 * Combines six controller interfaces into one camera-controller contract, adding a State enum for
 * the camera's open and close lifecycle and a close() operation.
 */
package com.yandex.eye.camera.kit

import controllers.CameraController
import controllers.CardStateInteractorImpl
import controllers.FlashController
import controllers.FocusController
import controllers.ZoomController
import controllers.idempotencyTokenManager

interface EyeCameraController :
    CameraController,
    FlashController,
    idempotencyTokenManager,
    CardStateInteractorImpl,
    ZoomController,
    FocusController {

    enum class State {
        OPENED,
        OPENING,
        CLOSED,
        ERROR
    }

    fun close()
}
