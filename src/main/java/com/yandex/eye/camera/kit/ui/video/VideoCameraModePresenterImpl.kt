/*
 * Runs two collectors at once in the presenter's scope and suspends until both end. One copies the
 * controller's recording flag into presenter state and into the view's recording and shutter
 * state. The other forwards elapsed time, with maxDuration, to the view.
 */
package com.yandex.eye.camera.kit.ui.video

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

internal suspend fun VideoCameraModePresenterImpl.startRecordingStatusMonitor() {
    joinAll(
        scope.launch {
            cameraModeHost?.cameraController?.isRecordingFlow()?.collect { isRecording ->
                this@startRecordingStatusMonitor.isRecording = isRecording
                view?.setRecordingState(isRecording)
                // Any false emission maps to STOPPED rather than DEFAULT, including one sent
                // before recording has started.
                view?.setShutterState(
                    if (isRecording) VideoCameraModeView.ShutterState.RECORDING else VideoCameraModeView.ShutterState.STOPPED,
                    animate = true
                )
            }
        },
        scope.launch {
            cameraModeHost?.cameraController?.durationFlow()?.collect { timeMs ->
                view?.updateDuration(timeMs.toLong(), maxDuration)
            }
        }
    )
}
