/*
 * Steps through focus and exposure before a still capture, reading AF and AE states from each
 * completed result. Whoever sets LOCKING starts the sequence. From there it either declares
 * capture ready or asks the subclass for precapture, then waits in PRECAPTURE and WAITING until AE
 * settles. LOCKING (while AF state is reported) and WAITING give up after five seconds in the
 * current state.
 */
package com.yandex.eye.camera.callback.capture

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.os.SystemClock
import android.util.Log
import logging.debug
import logging.error

abstract class StillCaptureCallback : CameraCaptureSession.CaptureCallback() {

    private val tag = TAG

    enum class State {
        PREVIEW, LOCKING, LOCKED, PRECAPTURE, WAITING, CAPTURING
    }

    private val lockingTimeoutMs = 5_000L

    private val precaptureTimeoutMs = 5_000L

    private var stateChangeTimeMs = SystemClock.elapsedRealtime()

    private var state: State = State.PREVIEW

    /**
     *     Called when AF sequence has locked
     */
    abstract fun onPrecaptureRequired()

    /**
     *     Called when all possible sequences were done and camera preview is ready for capture
     */
    abstract fun onCaptureReady()

    override fun onCaptureProgressed(
        session: CameraCaptureSession,
        request: CaptureRequest,
        partialResult: CaptureResult
    ) {
        // partial results are ignored
    }

    override fun onCaptureCompleted(
        session: CameraCaptureSession,
        request: CaptureRequest,
        result: TotalCaptureResult
    ) {
        // Errors are logged and swallowed; the state stays as it was.
        runCatching {
            processResult(result)
        }.onFailure {
            error(tag, "Error capturing", it)
        }
    }

    private fun processResult(result: CaptureResult) {
        when (state) {
            State.PREVIEW -> Unit

            State.LOCKING -> {
                val afState = result[CaptureResult.CONTROL_AF_STATE] ?: return
                // Keeps waiting while AF is not locked and at most 5000 ms have passed; a missing
                // AF state above waits with no timeout.
                if (afState != CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED && afState != CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED && elapsedMs <= lockingTimeoutMs) {
                    return
                }

                val aeState = result[CaptureResult.CONTROL_AE_STATE]
                // Example: AF FOCUSED_LOCKED with AE SEARCHING gives LOCKED and
                // onPrecaptureRequired; AE CONVERGED or missing skips precapture and goes to
                // CAPTURING.
                val shouldWait = aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED

                if (!shouldWait) {
                    if (elapsedMs > lockingTimeoutMs) {
                        Log.w(tag, "Timeout out during locking")
                    }

                    setState(State.LOCKED)
                    onPrecaptureRequired()
                } else {
                    setState(State.CAPTURING)
                    onCaptureReady()
                }
            }

            State.PRECAPTURE -> {
                val aeState = result[CaptureResult.CONTROL_AE_STATE]
                if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE || aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                    setState(State.WAITING)
                }
            }

            State.WAITING -> {
                val aeState = result[CaptureResult.CONTROL_AE_STATE]
                // Example: if AE reports PRECAPTURE on every result, the first result after 5000
                // ms in WAITING logs the timeout and proceeds; any other AE value, or none,
                // proceeds at once.
                val shouldWaitForAE = aeState != null
                    && aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE
                    && elapsedMs <= precaptureTimeoutMs

                if (!shouldWaitForAE) {
                    if (elapsedMs > precaptureTimeoutMs) {
                        Log.w(tag, "Timed out on precapture")
                    }

                    setState(State.CAPTURING)
                    onCaptureReady()
                }
            }

            // LOCKED and CAPTURING ignore results until another setState call, such as the one in
            // the precapture sequence.
            State.LOCKED -> Unit

            State.CAPTURING -> Unit
        }
    }

    /**
     * Logs time spent in the previous state, then resets the timer that elapsedMs measures from.
     */
    fun setState(value: State) {
        state = value
        debug(tag, "State $value after $elapsedMs")
        stateChangeTimeMs = SystemClock.elapsedRealtime()
    }

    private val elapsedMs: Long
        get() = SystemClock.elapsedRealtime() - stateChangeTimeMs

    companion object {
        const val TAG = "StillCaptureCallback"
    }
}
