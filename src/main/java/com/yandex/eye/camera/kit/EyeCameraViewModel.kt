/*
 * A view model that links a camera session to the UI. It exposes camera state as state flows and
 * forwards UI commands (recording, zoom, flash, focus, capture) to a lazily created camera
 * manager. The manager reports back through the EyeCameraCallbacks methods below. Results that are
 * awaited travel through conflated channels: a request drains stale values, triggers the camera
 * and suspends on receive, while the matching callback sends into that channel. Several commands
 * do nothing unless state is OPENED, which only onCameraOpened(true) sets.
 */
package com.yandex.eye.camera.kit

import analytics.Analytics
import analytics.EventReporter
import analytics.MetricaReporterWrapper
import android.app.Application
import android.graphics.Bitmap
import android.graphics.PointF
import android.net.Uri
import android.util.Log
import android.util.Size
import android.view.TextureView
import androidx.core.net.toUri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import capture.CaptureConfigFactory
import com.yandex.eye.camera.CameraInfo
import com.yandex.eye.camera.CameraSession
import com.yandex.eye.camera.EyeCameraCallbacks
import com.yandex.eye.camera.EyeCameraFatalError
import com.yandex.eye.camera.EyeCameraManager
import com.yandex.eye.camera.EyeCameraOperationError
import com.yandex.eye.camera.FlashMode
import com.yandex.eye.camera.FocusState
import com.yandex.eye.camera.NoCameraAccessException
import com.yandex.eye.camera.kit.util.rangeClamp
import com.yandex.eye.core.device.Facing
import com.yandex.eye.core.params.PixelFormatType
import com.yandex.metrica.ReporterConfig
import com.yandex.metrica.YandexMetrica
import common.logError
import common.logInfo
import config.CameraDescriptor
import config.DeviceCameraConfig
import conversion.convert
import frames.RawFrame
import java.io.File
import java.nio.channels.ClosedChannelException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import resources.CameraResourceStore

internal class EyeCameraViewModel(application: Application) : AndroidViewModel(application),
    EyeCameraCallbacks,
    EyeCameraController {

    /**
     * Set true when recording starts, and reset by setVideoRecording or onVideoRecordingError.
     */
    private val videoRecordingState = MutableStateFlow(false)
    override val videoRecording: StateFlow<Boolean> = videoRecordingState

    /**
     * Elapsed seconds pushed by setRecordingTime; reset to 0 when a recording finishes or fails.
     */
    private val recordingTime = MutableStateFlow(0)
    override val recordingTimeFlow: StateFlow<Int> = recordingTime

    private val focusSupported = MutableStateFlow(false)
    override val focusSupportedFlow: StateFlow<Boolean> = focusSupported

    private val focusState = MutableStateFlow(EyeFocusState.INACTIVE)
    val focusStateFlow: Flow<EyeFocusState> = focusState

    private val flashSupported = MutableStateFlow(false)
    override val flashSupportedFlow: StateFlow<Boolean> = flashSupported

    /**
     * Stays null until onFatalError, and is cleared again by a successful onCameraOpened.
     */
    private val fatalError = MutableStateFlow<EyeCameraFatalError?>(null)
    val fatalErrorFlow: Flow<EyeCameraFatalError?> = fatalError

    /**
     * Cleared on a successful open; otherwise holds the last still-capture, recording or operation
     * error.
     */
    private val operationError = MutableStateFlow<EyeCameraOperationError?>(null)
    val operationErrorFlow: Flow<EyeCameraOperationError?> = operationError

    /**
     * Lifecycle: startSession sets OPENING, onCameraOpened sets OPENED or CLOSED, onFatalError
     * sets ERROR.
     */
    private val state = MutableStateFlow(EyeCameraController.State.CLOSED)
    val stateFlow: Flow<EyeCameraController.State> = state

    /**
     * Normalized zoom in 0..1 as last accepted by setZoom, not the quantized value sent to the
     * manager.
     */
    private val zoom = MutableStateFlow(0f)
    override val zoomFlow: StateFlow<Float> = zoom

    /**
     * Filled from camera characteristics in onCameraOpened, falling back to 1 when none are given.
     */
    private val minZoomState = MutableStateFlow(0f)
    override val minZoom: StateFlow<Float> = minZoomState

    private val maxZoomState = MutableStateFlow(1f)
    override val maxZoom: StateFlow<Float> = maxZoomState

    private val mirrored = MutableStateFlow(false)
    override val mirroredFlow: StateFlow<Boolean> = mirrored

    /**
     * Conflated, so a newer raw frame replaces one not yet received and send never suspends.
     */
    private val frameChannel = Channel<RawFrame>(Channel.CONFLATED)
    /**
     * Defaults to 1920x1080 until setSizes supplies real values.
     */
    private val previewSize = MutableStateFlow(Size(1920, 1080))
    val previewSizeFlow: Flow<Size> = previewSize
    private val surfaceSize = MutableStateFlow(Size(1920, 1080))
    val surfaceSizeFlow: Flow<Size> = surfaceSize

    private val deviceConfig = lazy { DeviceCameraConfig.from(application) }
    private val deviceConfigValue by deviceConfig

    /**
     * Written as a side effect of creating the camera manager and toggled by close; supportsFocus
     * and descriptorFor read it to pick the descriptor.
     */
    var facing: Facing = Facing.BACK

    /**
     * On first access, tries the back camera, then the front one, updating facing to match. If
     * neither descriptor exists, facing becomes NONE and the manager is returned with no camera
     * set.
     */
    private val cameraManager = lazy<CameraSession> {
        EyeCameraManager(
            application.applicationContext,
            CameraResourceStore(application.assets, application.filesDir)
        ).apply {
            val descriptor = deviceConfigValue.backDescriptor() ?: run {
                facing = Facing.FRONT
                deviceConfigValue.frontDescriptor() ?: run {
                    facing = Facing.NONE
                    return@lazy this
                }
            }

            setCamera(descriptor)
        }
    }
    private val cameraManagerValue by cameraManager

    /**
     * Each channel pairs one awaiting request with one callback: video with stopVideoRecording,
     * bitmap with takeHighResPhoto, photo URI with takePhoto.
     */
    private val videoChannel = Channel<Uri>(Channel.CONFLATED)
    private val highResPhotoChannel = Channel<Bitmap>(Channel.CONFLATED)
    private val photoChannel = Channel<Uri>(Channel.CONFLATED)

    init {
        // Analytics.initialized is process-wide, so only the first view model sets up the
        // reporter.
        if (!Analytics.initialized) {
            val applicationContext = application.applicationContext
            val configuration = ReporterConfig.newConfigBuilder(YANDEX_METRICA_API_KEY).build()
            YandexMetrica.activateReporter(applicationContext, configuration)
            val reporterProxy = Analytics.reporterProxy
            val yandexReporter = YandexMetrica.getReporter(applicationContext, YANDEX_METRICA_API_KEY).also {
                Analytics.reporter = it
            }
            val reporterWrapper = MetricaReporterWrapper(yandexReporter)
            // The delegate is installed before the queued actions replay against the same wrapper,
            // and the queue is then cleared so each queued action runs only once.
            reporterProxy.delegate = reporterWrapper
            // replay the events queued before the reporter was ready
            reporterProxy.pendingActions.forEach { it(reporterWrapper) }
            reporterProxy.pendingActions.clear()
            Analytics.initialized = true
        }

        logInfo(TAG, "ViewModel created", null)

    }

    /**
     * Ignored unless the camera is OPENED. The recording flag is raised before the manager is
     * called.
     */
    override fun startVideoRecording(orientation: EyeOrientation, uri: Uri?) {
        if (state.value != EyeCameraController.State.OPENED) {
            return
        }

        videoRecordingState.value = true
        if (uri == null) {
            // Fixed name, so every recording made without a URI reuses the same cache file.
            val videoPath = File(getApplication<Application>().cacheDir, "recording.mp4")
            cameraManagerValue.startRecording(videoPath.toUri(), orientation.convert())
        } else {
            cameraManagerValue.startRecording(uri, orientation.convert())
        }
    }

    /**
     * No state check here. stopRecording is answered by onVideoRecorded with the file URI, or by
     * onVideoRecordingError with Uri.EMPTY, so callers must treat an empty URI as a failure.
     */
    override suspend fun stopVideoRecording(): Uri? {
        // Drains URIs left over from an earlier recording so receive gets the one for this stop.
        while (videoChannel.poll() != null) {
            Log.w(TAG, "Video channel was not empty")
        }

        cameraManagerValue.stopRecording()
        return try {
            videoChannel.receive()
        } catch (e: ClosedChannelException) {
            null
        }
    }

    fun stopSession() {
        logInfo(TAG, "Stopping session", null)
        // The global sessionResumed flag pairs this pause with the resume in startSession, so
        // repeated calls report only once.
        if (Analytics.sessionResumed) {
            Analytics.sessionResumed = false
            Analytics.reporter?.pauseSession()
        }

        cameraManagerValue.setRunning(false)
        cameraManagerValue.onStop()
    }

    fun startSession() {
        logInfo(TAG, "Starting session", null)
        // OPENED is reached only later, when the manager reports back through onCameraOpened.
        state.value = EyeCameraController.State.OPENING
        if (!Analytics.sessionResumed) {
            Analytics.sessionResumed = true
            Analytics.reporter?.resumeSession()
        }

        cameraManagerValue.setRunning(true)
        cameraManagerValue.onStart()
    }

    /**
     * Ignored unless OPENED. Flips facing to the other camera: from BACK or NONE it goes to FRONT,
     * and from FRONT to BACK. If the device has no descriptor for the new side, facing still
     * changes but the camera is left as it was.
     */
    override fun close() {
        if (state.value != EyeCameraController.State.OPENED) {
            return
        }
        val newDescriptor = if (facing == Facing.FRONT) {
            // switch to back
            facing = Facing.BACK
            deviceConfigValue.backDescriptor()
        } else {
            // switch to front
            facing = Facing.FRONT
            deviceConfigValue.frontDescriptor()
        }

        Analytics.sessionAnalytics.params.put("facing", facing.name)

        cameraManagerValue.apply {
            newDescriptor?.apply { setCamera(this) }
        }
    }

    /**
     * Maps each UI flash mode one-to-one to the camera's mode, without checking the camera state,
     * and records the choice in session analytics.
     */
    override fun setFlashMode(flashMode: EyeFlashMode) {
        cameraManagerValue.setFlashMode(
            when (flashMode) {
                EyeFlashMode.OFF -> FlashMode.OFF
                EyeFlashMode.ON -> FlashMode.ON
                EyeFlashMode.TORCH -> FlashMode.TORCH
                EyeFlashMode.AUTO -> FlashMode.AUTO
            }
        )
        Analytics.sessionAnalytics.params.put("flash", flashMode.name)
    }

    /**
     * Scales the clamped value by ZOOM_QUANTUM and truncates it: 0.25 is sent as 250 and 0.1234 as
     * 123. The flow keeps the unscaled value.
     */
    override fun setZoom(value: Float) {
        if (state.value != EyeCameraController.State.OPENED) {
            return
        }

        val newZoom = value.rangeClamp(0f, 1f)
        cameraManagerValue.setZoom((newZoom * ZOOM_QUANTUM).toInt())
        zoom.value = newZoom
    }

    /**
     * Only stores the values for the flows; nothing is forwarded to the camera.
     */
    override fun setSizes(mirrored: Boolean, previewSize: Size, surfaceSize: Size) {
        this.mirrored.value = mirrored
        this.previewSize.value = previewSize
        this.surfaceSize.value = surfaceSize
    }

    override suspend fun focusAt(view: PointF, size: Size): Boolean {
        // Focusing is only attempted on an opened camera
        if (state.value != EyeCameraController.State.OPENED) {
            return false
        }

        (Analytics.focusAnalytics.reporter as EventReporter).reportEvent("start", null)
        // Adapts the callback-based focus call into suspension. A success completes the deferred
        // with the camera's result, and an error makes await throw that cause. No timeout is
        // applied.
        return withContext(Dispatchers.Default) {
            val deferred = CompletableDeferred<Boolean>()
            cameraManagerValue
                .focus(view.x, view.y, size.width, size.height)
                .addSuccessCallback(FocusSuccessListener(deferred))
                .addErrorCallback(FocusErrorListener(deferred))
            deferred.await()
        }
    }

    /**
     * Returns null unless OPENED. The bitmap can arrive from either onProcessCameraPhoto(Bitmap)
     * or onPictureTaken.
     */
    override suspend fun takeHighResPhoto(): Bitmap? {
        if (state.value != EyeCameraController.State.OPENED) {
            return null
        }

        // Drops bitmaps from earlier captures so the receive below waits for this capture's
        // result.
        while (highResPhotoChannel.poll() != null) {
            Log.w(TAG, "Photo channel was not empty")
        }
        cameraManagerValue.captureHighRes(PixelFormatType.ARGB, CaptureConfigFactory())
        return try {
            // Waits at most 25 seconds. A timeout or any other exception is logged, reported as
            // STILL_CAPTURE_ERROR and turned into null.
            withTimeout(25000) {
                highResPhotoChannel.receive()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception during still capture", e)
            operationError.value = EyeCameraOperationError.STILL_CAPTURE_ERROR
            null
        }
    }

    /**
     * Returns true as soon as any URI arrives on photoChannel within 25 seconds. The URI itself is
     * not returned, and a timeout or failure gives false plus STILL_CAPTURE_ERROR.
     */
    override suspend fun takePhoto(uri: Uri?, orientation: EyeOrientation): Boolean {
        if (state.value != EyeCameraController.State.OPENED) {
            return false
        }

        while (photoChannel.poll() != null) {
            Log.w(TAG, "Photo channel was not empty")
        }
        cameraManagerValue.captureStill(
            PixelFormatType.ARGB,
            CaptureConfigFactory(),
            uri = uri,
            orientation = orientation.convert()
        )
        return try {
            withTimeout(25000) {
                photoChannel.receive()
            }
            true
        } catch (e: Exception) {
            Log.e(TAG, "Exception during still capture", e)
            operationError.value = EyeCameraOperationError.STILL_CAPTURE_ERROR
            false
        }
    }

    /**
     * Translates camera focus states into the UI enum; any value not listed falls back to
     * INACTIVE.
     */
    override fun onFocusStateChanged(focus: FocusState) {
        focusState.value = when (focus) {
            FocusState.INACTIVE -> EyeFocusState.INACTIVE
            FocusState.NOT_FOCUSED_LOCKED -> EyeFocusState.NOT_FOCUSED_LOCKED
            FocusState.PASSIVE_UNFOCUSED -> EyeFocusState.PASSIVE_UNFOCUSED
            FocusState.ACTIVE_SCAN -> EyeFocusState.ACTIVE_SCAN
            FocusState.PASSIVE_SCAN -> EyeFocusState.PASSIVE_SCAN
            FocusState.FOCUSED_LOCKED -> EyeFocusState.FOCUSED_LOCKED
            FocusState.PASSIVE_FOCUSED -> EyeFocusState.PASSIVE_FOCUSED
            else -> EyeFocusState.INACTIVE
        }
    }

    override fun setRecordingTime(seconds: Int) {
        recordingTime.value = seconds
    }

    override fun setVideoRecording(recording: Boolean) {
        videoRecordingState.value = recording
    }

    /**
     * Each frame starts its own coroutine on Default. Because the channel is conflated, only the
     * newest frame waits for a receiver.
     */
    override fun onRawFrameCaptured(data: ByteArray, timestamp: Long) {
        viewModelScope.launch(Dispatchers.Default) {
            try {
                val frame = RawFrame(data, timestamp)
                frameChannel.send(frame)
            } catch (e: ClosedChannelException) {
                Log.e(TAG, "No one is listening for our picture")
            }
        }
    }

    /**
     * Feeds the channel that takeHighResPhoto is waiting on.
     */
    override fun onProcessCameraPhoto(bitmap: Bitmap) {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.Default) {
                    highResPhotoChannel.send(bitmap)
                }
            } catch (e: ClosedChannelException) {
                logError(TAG, "No one is listening for our picture", null)
                operationError.value = EyeCameraOperationError.STILL_CAPTURE_ERROR
            }
        }
    }

    /**
     * Feeds the channel that takePhoto is waiting on.
     */
    override fun onProcessCameraPhoto(uri: Uri) {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.Default) {
                    photoChannel.send(uri)
                }
            } catch (e: ClosedChannelException) {
                logError(TAG, "No one is listening for our picture", null)
                operationError.value = EyeCameraOperationError.STILL_CAPTURE_ERROR
            }
        }
    }

    override fun onCaptureStopped() = Unit

    override fun onCaptureAborted() = Unit

    /**
     * Resets the timer and hands the file to stopVideoRecording. The conflated channel accepts at
     * once, replacing any URI not yet received.
     */
    override fun onVideoRecorded(uri: Uri) {
        recordingTime.value = 0
        videoChannel.trySendBlocking(uri)
    }

    /**
     * Stops any recording in progress when the camera disconnects.
     */
    override fun onDisconnected() {
        cameraManagerValue.stopRecording()
    }

    override fun onCaptureReady() = Unit

    /**
     * Goes to the same channel as high-res captures, so either path completes takeHighResPhoto.
     */
    override fun onPictureTaken(screenshot: Bitmap) {
        viewModelScope.launch(Dispatchers.Default) {
            try {
                highResPhotoChannel.send(screenshot)
            } catch (e: ClosedChannelException) {
                Log.e(TAG, "No one is listening for our picture")
                operationError.value = EyeCameraOperationError.STILL_CAPTURE_ERROR
            }
        }
    }

    /**
     * Moving to ERROR makes the OPENED-gated commands do nothing until a later successful
     * onCameraOpened.
     */
    override fun onFatalError(error: EyeCameraFatalError) {
        fatalError.value = error
        state.value = EyeCameraController.State.ERROR
    }

    /**
     * Resets all recording state and reports the error. Uri.EMPTY is sent so a pending
     * stopVideoRecording returns instead of waiting forever.
     */
    override fun onVideoRecordingError(cause: Throwable) {
        cameraManagerValue.stopRecording()
        videoRecordingState.value = false
        recordingTime.value = 0
        operationError.value = EyeCameraOperationError.VIDEO_RECORDING_ERROR
        videoChannel.trySendBlocking(Uri.EMPTY) // to unblock
        (Analytics.videoAnalytics.reporter as EventReporter).reportError("video_recording", cause)
    }

    override fun onOperationError(error: EyeCameraOperationError, cause: Throwable) {
        // A missing camera permission is not surfaced through operationErrorFlow; every other
        // operation error is.
        if (cause !is NoCameraAccessException) {
            operationError.value = error
        }
    }

    override fun logDebug(debugMessage: String) = Unit

    /**
     * Channel cancellation is wrapped in runCatching so a failure there cannot stop the manager
     * from being stopped and released.
     */
    override fun onCleared() {
        runCatching { highResPhotoChannel.cancel() }

        runCatching { frameChannel.cancel() }

        cameraManagerValue.onStop()
        cameraManagerValue.release()
    }

    /**
     * Always releases the manager first. A null view leaves it released, while a non-null view is
     * attached and this view model is registered for callbacks.
     */
    fun setPreviewView(previewView: TextureView?) {
        cameraManagerValue.release()
        previewView?.let {
            cameraManagerValue.attachPreview(it)
            cameraManagerValue.setCallbacks(this)
        }
    }

    /**
     * Flash support requires focus support. With facing NONE and an available camera, both focus
     * and flash report true.
     */
    override fun onCameraOpened(open: Boolean, characteristics: CameraInfo?) {
        logInfo(TAG, "Camera open: $open Characteristics: $characteristics", null)

        focusSupported.value = supportsFocus(characteristics)
        flashSupported.value = when {
            !supportsFocus(characteristics) -> false
            facing == Facing.BACK || facing == Facing.FRONT -> descriptorFor(facing)?.capability()?.flashSupported ?: false
            else -> true
        }
        // Without characteristics, both zoom bounds become 1.
        minZoomState.value = characteristics?.minZoom ?: 1f
        maxZoomState.value = characteristics?.maxZoom ?: 1f
        if (open) {
            fatalError.value = null
            operationError.value = null
            val degrees = (characteristics?.orientation?.degrees ?: 360) % 360
        }

        state.value = if (open) EyeCameraController.State.OPENED else EyeCameraController.State.CLOSED
    }

    /**
     * Returns false when characteristics are null or the camera is unavailable. For BACK and FRONT
     * it uses the descriptor's capability, and otherwise it returns true.
     */
    private fun supportsFocus(characteristics: CameraInfo?): Boolean {
        if (characteristics?.available != true) {
            return false
        }
        return when (facing) {
            Facing.BACK, Facing.FRONT -> descriptorFor(facing)?.capability()?.focusSupported ?: false
            else -> true
        }
    }

    /**
     * Only BACK and FRONT have descriptors; NONE yields null.
     */
    private fun descriptorFor(facing: Facing): CameraDescriptor? {
        return when (facing) {
            Facing.BACK -> deviceConfigValue.backDescriptor()
            Facing.FRONT -> deviceConfigValue.frontDescriptor()
            else -> null
        }
    }

    private companion object {
        private const val TAG = "EyeCameraViewModel"
        private const val YANDEX_METRICA_API_KEY = "00000000-0000-0000-0000-000000000000"
        /**
         * Scale from normalized zoom to the integer the manager receives, so 0.5 becomes 500.
         */
        private const val ZOOM_QUANTUM = 1000
    }
}
