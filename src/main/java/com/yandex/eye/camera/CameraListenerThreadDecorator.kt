/*
 * Implements CameraEventListener by wrapping each callback in a lambda and handing it to execute,
 * inherited from LooperExecutor, which is built on the given Looper. Inside that lambda the same
 * call with the same arguments goes to the delegate. No callback filters, merges or changes its
 * arguments.
 */
package com.yandex.eye.camera

import android.graphics.Bitmap
import android.os.Looper
import android.util.Size

class CameraListenerThreadDecorator(
    executeLooper: Looper,
    private val delegate: CameraEventListener
) : LooperExecutor(executeLooper), CameraEventListener {

    override fun onCamFpsUpdate(fps: Int) {
        execute {
            delegate.onCamFpsUpdate(fps)
        }
    }

    /**
     * A null throwable is passed through unchanged, and the delegate must accept it.
     */
    override fun onCameraOpenError(operationError: EyeCameraOperationError, throwable: Throwable?) {
        execute {
            delegate.onCameraOpenError(operationError, throwable)
        }
    }

    override fun onCaptureInfo(sensitivity: Int, exposureTime: Int, focusState: FocusState) {
        execute {
            delegate.onCaptureInfo(sensitivity, exposureTime, focusState)
        }
    }

    override fun onRecordingChanged(started: Boolean) {
        execute {
            delegate.onRecordingChanged(started)
        }
    }

    /**
     * This overload carries a fatal error without a throwable and is forwarded separately from the
     * operation-error overload.
     */
    override fun onCameraOpenError(fatalError: EyeCameraFatalError) {
        execute {
            delegate.onCameraOpenError(fatalError)
        }
    }

    override fun onAELockChanged(locked: Boolean) {
        execute {
            delegate.onAELockChanged(locked)
        }
    }

    override fun onDebugInfoAvailable(debugMessage: String) {
        execute {
            delegate.onDebugInfoAvailable(debugMessage)
        }
    }

    override fun onPreviewStateChanged(active: Boolean, previewSize: Size, surfaceSize: Size) {
        execute {
            delegate.onPreviewStateChanged(active, previewSize, surfaceSize)
        }
    }

    /**
     * characteristics may be null and reaches the delegate as is.
     */
    override fun onCameraStatus(opened: Boolean, characteristics: CameraInfo?) {
        execute {
            delegate.onCameraStatus(opened, characteristics)
        }
    }

    /**
     * Only the Bitmap reference is captured, so the delegate sees any later change to it made
     * before the lambda runs.
     */
    override fun onPictureTaken(screenshot: Bitmap) {
        execute {
            delegate.onPictureTaken(screenshot)
        }
    }

    /**
     * The lambda captures the array reference, not a copy, so later writes to rawFrame before
     * execution are visible to the delegate.
     */
    override fun onRawFrameCaptured(rawFrame: ByteArray, timestamp: Long) {
        execute {
            delegate.onRawFrameCaptured(rawFrame, timestamp)
        }
    }
}
