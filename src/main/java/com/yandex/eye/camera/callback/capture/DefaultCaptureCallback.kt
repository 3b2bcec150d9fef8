/*
 * Keeps the listener forwarding of ListenerCaptureCallback and additionally reports capture
 * failures through onError as an EyeCaptureException.
 */
package com.yandex.eye.camera.callback.capture

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import capturecallback.ListenerCaptureCallback
import com.yandex.eye.camera.CameraEventListener

class DefaultCaptureCallback(
    cameraListener: CameraEventListener,
    private val onError: (Throwable) -> Unit,
    vararg callbacks: CameraCaptureSession.CaptureCallback
) : ListenerCaptureCallback(cameraListener, *callbacks) {

    class EyeCaptureException : RuntimeException()

    override fun onCaptureFailed(
        session: CameraCaptureSession,
        request: CaptureRequest,
        failure: CaptureFailure
    ) {
        super.onCaptureFailed(session, request, failure)
        /**
         * Only REASON_ERROR is reported; REASON_FLUSHED failures from aborted or flushed requests
         * reach only the super call.
         */
        if (failure.reason == CaptureFailure.REASON_ERROR) {
            onError.invoke(EyeCaptureException())
        }
    }
}
