/*
 * A video capture mode that records through the host's camera controller and hands the recorded
 * Uri back to the host as a camera result. The DefaultUiCameraMode base gets its permissions,
 * title, layout, presenter and view from here, and the host activates and deactivates it. Start
 * and stop arrive through RecordingActions, and each runs in a coroutine kept in recordingJob.
 * Back press and deactivation cancel that job together with the controller's recording. Files
 * picked from the gallery are either copied into outputUri on the IO dispatcher or passed through
 * unchanged. The mode is Parcelable, so it can be recreated from its three constructor values.
 */
package com.yandex.eye.camera.kit.ui.video

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.View
import analytics.Analytics
import analytics.EventReporter
import cameramode.CameraModeHost
import cameramode.ModePresenter
import cameramode.ModeView
import com.yandex.eye.camera.kit.EyeCameraResult
import com.yandex.eye.camera.kit.EyeMediaType
import com.yandex.eye.camera.kit.EyeOrientation
import com.yandex.eye.camera.kit.EyePermissionRequest
import com.yandex.eye.camera.kit.ui.common.DefaultUiCameraMode
import gallery.GalleryState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import recording.RecordingActions
import videomode.VideoCameraModePresenter
import ru.yandex.mobile.gasstations.R

internal class VideoCameraMode(
    private val outputUri: Uri?,
    private val durationLimit: Long,
    private val useCamera: Boolean,
) : DefaultUiCameraMode<VideoCameraModeView, VideoCameraModePresenter>(), RecordingActions {
    private val modeId = "VIDEO"

    /**
     * Built lazily on first access, so the base's scope and lastGalleryResource are read then
     * rather than during construction. A gallery state is passed only when useCamera is true,
     * otherwise null.
     */
    private val presenter by lazy {
        VideoCameraModePresenter(
            scope,
            this,
            if (useCamera) lastGalleryResource.value as GalleryState else null,
            durationLimit,
        )
    }

    private val mediaTypes = listOf(EyeMediaType.VIDEO)

    private var recordingJob: Job? = null

    /**
     * Evaluated once at construction. Three requests are always added, and WRITE_EXTERNAL_STORAGE
     * is added only on API 28 (P) and below, so the list holds four entries there and three on
     * later versions.
     */
    private val requiredPermissions: List<EyePermissionRequest> = sequence {
        yield(EyePermissionRequest(R.string.eye_permissions_record_video, CAMERA, R.string.eye_permissions_camera))
        yield(
            EyePermissionRequest(
                R.string.eye_permissions_record_video,
                RECORD_AUDIO,
                R.string.eye_permissions_audio
            )
        )
        yield(
            EyePermissionRequest(
                R.string.eye_permissions_record_video,
                READ_EXTERNAL_STORAGE,
                R.string.eye_permissions_storage
            )
        )
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            yield(
                EyePermissionRequest(
                    R.string.eye_permissions_record_video,
                    WRITE_EXTERNAL_STORAGE,
                    R.string.eye_permissions_storage
                )
            )
        }
    }.toList()

    override fun getPermissionRequests(): List<EyePermissionRequest> = requiredPermissions

    override fun getTitle(context: Context): String = context.getString(R.string.eye_video_mode_name)

    override fun getMediaTypes(): List<EyeMediaType> = mediaTypes

    override fun getLayoutId(): Int = R.layout.eye_camera_video_mode_layout

    override fun createPresenter(): ModePresenter = presenter

    override fun createView(modeView: View): ModeView = VideoCameraModeViewImpl(modeView)

    /**
     * Does nothing when no host is attached.
     */
    override fun stopRecording() {
        Log.v(TAG, "Recording stopped")
        cameraHost?.let { host ->
            (Analytics.instance.reporter as EventReporter).report(EVENT_STOP, null)
            host.keepScreenOn(false)
            // Cancels a start coroutine that may still be running before launching the stop
            // coroutine, and the new job replaces the old reference.
            recordingJob?.cancel()
            recordingJob = launch {
                // Nothing is delivered when the controller returns null or Uri.EMPTY, so the host
                // gets no result for such a recording.
                val uri = host.cameraController.stopVideoRecording() ?: return@launch
                if (uri == Uri.EMPTY) return@launch
                // The in-progress flag is owned by this coroutine and is cleared only after the
                // host has received the result.
                host.setInProgress(true, this)
                host.onCameraResult(EyeCameraResult.Video(uri))
                host.setInProgress(false, this)
            }
        }
    }

    override fun startRecording(orientation: EyeOrientation) {
        Log.v(TAG, "Recording started")
        cameraHost?.let { host ->
            (Analytics.instance.reporter as EventReporter).report(EVENT_INIT, null)
            host.keepScreenOn(true)
            // Stored so that stopRecording, onBackPressed and deactivate can cancel it. A null
            // outputUri is forwarded to the controller unchanged.
            recordingJob = launch {
                host.cameraController.startVideoRecording(orientation, outputUri)
            }
        }
    }

    override fun getTag(): String = modeId

    /**
     * The back press is consumed (true) only while the presenter reports recording and a host
     * exists. In that case the recording is cancelled and no result is delivered, unlike
     * stopRecording.
     */
    override fun onBackPressed(): Boolean {
        return if (presenter.isRecording && cameraHost != null) {
            recordingJob?.cancel()
            cameraHost?.let {
                it.cameraController.cancelVideoRecording()
                it.keepScreenOn(false)
            }
            true
        } else {
            false
        }
    }

    /**
     * Recording is torn down before super.deactivate runs, and the close event is reported
     * afterwards.
     */
    override fun deactivate() {
        recordingJob?.cancel()
        cameraHost?.let {
            it.cameraController.cancelVideoRecording()
            it.keepScreenOn(false)
        }
        super.deactivate()
        (Analytics.instance.reporter as EventReporter).report(EVENT_CLOSE, null)
    }

    override fun onUnhandledGalleryFile(uri: Uri?) {
        // A null Uri from the gallery is ignored and produces no result.
        if (uri == null) return
        if (outputUri != null) {
            // The copy runs on the IO dispatcher because the content resolver streams block. Both
            // streams are closed by use.
            launch(Dispatchers.IO) {
                // Copy the picked file into the requested output location
                cameraHost?.hostActivity?.contentResolver?.let { contentResolver ->
                    contentResolver.openOutputStream(outputUri)?.use { outputStream ->
                        contentResolver.openInputStream(uri)?.use { inputStream ->
                            inputStream.copyTo(outputStream)
                        }
                    }
                }
                // Switches back to Main before calling the host. The result always points at
                // outputUri rather than at the picked file.
                withContext(Dispatchers.Main) {
                    cameraHost?.onCameraResult(EyeCameraResult.Video(outputUri))
                }
            }
        } else {
            // Without an output location, the picked file's own Uri is returned directly.
            cameraHost?.onCameraResult(EyeCameraResult.Video(uri))
        }
    }

    override fun activate(host: CameraModeHost) {
        super.activate(host)
        (Analytics.instance.reporter as EventReporter).report(EVENT_START, null)
    }

    // Parcelable implementation

    override fun describeContents() = 0

    /**
     * Field order must match createFromParcel: Uri, then Long, then the Boolean encoded as 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(outputUri, flags)
        dest.writeLong(durationLimit)
        dest.writeInt(if (useCamera) 1 else 0)
    }

    companion object {
        private const val TAG = "VideoCameraMode"
        private const val EVENT_START = "start"
        private const val EVENT_INIT = "init"
        private const val EVENT_STOP = "stop"
        private const val EVENT_CLOSE = "close"

        @JvmField
        val CREATOR: Parcelable.Creator<VideoCameraMode> = object : Parcelable.Creator<VideoCameraMode> {

            override fun createFromParcel(parcel: Parcel): VideoCameraMode {
                val outputUri = parcel.readParcelable<Uri>(VideoCameraMode::class.java.classLoader)
                val durationLimit = parcel.readLong()
                // Any nonzero int reads back as true.
                val useCamera = parcel.readInt() != 0
                return VideoCameraMode(outputUri, durationLimit, useCamera)
            }

            override fun newArray(size: Int): Array<VideoCameraMode?> = arrayOfNulls(size)
        }
    }
}
