/*
 * Runs the auto-exposure precapture step when StillCaptureCallback asks for it, using a request
 * factory fetched at that moment. It then hands itself to readyCallback once capture is ready or
 * the sequence has failed.
 */
package com.yandex.eye.camera.callback.capture

import analytics.Analytics
import camerarequest.EyeCameraRequestFactory
import camerasession.EyeCameraSession
import com.yandex.eye.camera.request.EyeAFRequestAdapter
import logging.error
import util.CaptureCompletedCallback

class HiResCaptureCallback(
    private val session: EyeCameraSession,
    private val builderProvider: () -> EyeCameraRequestFactory?,
    private val readyCallback: (HiResCaptureCallback) -> Unit
) : StillCaptureCallback() {

    override fun onPrecaptureRequired() {
        val builderSafe = builderProvider.invoke()
        // With no factory nothing can be sent, so the state machine returns to PREVIEW and no
        // ready callback fires.
        if (builderSafe == null) {
            error(TAG, "Builder was null during precapture")
            setState(State.PREVIEW)
            return
        }

        // The IDLE-trigger capture's lambda moves the state to PRECAPTURE. The repeating request
        // then feeds results to this callback, and the START trigger begins the AE sequence
        // watched in PRECAPTURE and WAITING.
        runCatching {
            // reset trigger state before repeating request AND start precapture sequentially
            builderSafe.setAFTrigger(EyeAFRequestAdapter.Trigger.IDLE)
            builderSafe.setAEPrecaptureTrigger(EyeAFRequestAdapter.Trigger.IDLE)
            session.capture(builderSafe.buildRequest(), CaptureCompletedCallback { _, _, _ ->
                setState(State.PRECAPTURE)
            })

            // set up repeating request before triggering precapture
            session.setRepeatingRequest(builderSafe.buildRequest(), this)
            builderSafe.setAEPrecaptureTrigger(EyeAFRequestAdapter.Trigger.START)
            session.capture(builderSafe.buildRequest(), this)
        }.onFailure {
            error(TAG, "Failed to run precapture sequence", it)
            Analytics.reporter.reportError("hires_callback", "Error in precapture", it)
            onCaptureReady()
        }
    }

    override fun onCaptureReady() {
        readyCallback.invoke(this)
    }

    companion object {
        private const val TAG = "HiResCaptureCallback"
    }
}
