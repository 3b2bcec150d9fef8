/*
 * Runs the photo mode of the camera UI. A shot is either written to the caller's uri or returned
 * as a bitmap rotated by the device orientation, and a file picked from the gallery can be passed
 * on as the result. The presenter is built lazily from the mode's coroutine scope. Each piece of
 * work is wrapped in host.setInProgress calls, and its result or error goes to
 * cameraHost.onCameraResult. The mode is Parcelable: writeToParcel and CREATOR must handle the uri
 * and the gallery flag in the same order.
 */
package com.yandex.eye.camera.kit.ui.photo

import android.Manifest
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.yandex.eye.camera.kit.EyeCameraResult
import com.yandex.eye.camera.kit.EyeMediaType
import com.yandex.eye.camera.kit.EyeOrientation
import com.yandex.eye.camera.kit.EyePermissionRequest
import com.yandex.eye.camera.kit.ui.common.DefaultUiCameraMode
import cameramode.CameraModeHost
import cameramode.ModePresenter
import cameramode.ModeView
import modes.CameraMode
import photomode.CameraModePresenter
import photomode.CameraModeView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import imaging.BitmapUtils
import analytics.Analytics
import ru.yandex.mobile.gasstations.R

class PhotoCameraMode(
    private val uri: Uri? = null,
    private val useGallery: Boolean = false
) : DefaultUiCameraMode<CameraModeView, CameraModePresenter>(), CameraMode {
    override val modeId = "PHOTO"
    /**
     * Holds the running capture coroutine so that onTakePhoto can drop a request that overlaps it.
     */
    private var job: Job? = null

    val currentPresenter: PhotoCameraModePresenterImpl
        get() = presenterLazy.value
    /**
     * The presenter is built on first access, so scope and lastGalleryResource are read at that
     * point and not when the mode is constructed. currentPresenter and createPresenter share this
     * one instance.
     */
    private val presenterLazy = lazy {
        PhotoCameraModePresenterImpl(
            scope,
            this,
            if (useGallery) lastGalleryResource.value
            else null
        )
    }

    override fun getTitle(context: Context): String {
        return context.getString(R.string.eye_photo_mode_name)
    }

    override fun getLayoutId() = R.layout.eye_camera_photo_mode_layout

    override fun createPresenter(): ModePresenter = currentPresenter

    override fun createView(view: View): ModeView {
        return PhotoCameraModeViewImpl(view)
    }

    /**
     * Camera and read-storage permissions are requested on every API level, and write-storage only
     * up to Android 9 (API 28). For example, on API 30 the list has two entries.
     */
    override val requiredPermissions: List<EyePermissionRequest> = sequence {
        yield(EyePermissionRequest(
            R.string.eye_permissions_take_photo,
            Manifest.permission.CAMERA,
            R.string.eye_permissions_camera
        ))
        yield(EyePermissionRequest(
            R.string.eye_permissions_take_photo,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            R.string.eye_permissions_storage
        ))
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            yield(EyePermissionRequest(
                R.string.eye_permissions_take_photo,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                R.string.eye_permissions_storage
            ))
        }
    }.toList()
    override val mediaTypes: List<EyeMediaType> = listOf(EyeMediaType.IMAGE)

    /**
     * The order must match createFromParcel: the uri comes first, then the flag as an int, with 1
     * for true.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(uri, flags)
        parcel.writeInt(if (useGallery) 1 else 0)
    }

    override fun describeContents() = 0

    override fun deactivate() {
        super.deactivate()
        Analytics.reporter.value.report("close")
    }

    override fun activate(hostSource: CameraModeHost) {
        super.activate(hostSource)
        Analytics.reporter.value.report("start", null)
    }

    /**
     * With no target uri, the picked file is reported as is. Otherwise its bytes are first copied
     * into the target, on the IO dispatcher.
     */
    override fun onUnhandledGalleryFile(uri: Uri?) {
        uri ?: return
        if (this.uri == null) {
            cameraHost?.onCameraResult(EyeCameraResult.Photo(uri))
        } else {
            launch {
                cameraHost?.setInProgress(true, this)
                try {
                    // Copy the picked file into the target uri before reporting it
                    val copied = withContext(Dispatchers.IO) {
                        // copied is null if the host, activity or resolver is missing or either
                        // stream fails to open. In that case nothing is reported, but finally
                        // still clears progress. An empty file yields 0, not null, so it is still
                        // reported.
                        cameraHost?.hostActivity?.contentResolver?.let { resolver ->
                            val bytesCopied = resolver.openOutputStream(this@PhotoCameraMode.uri)?.use { output ->
                                resolver.openInputStream(uri)?.use {
                                    it.copyTo(output)
                                }
                            }
                            bytesCopied
                        }
                    }
                    if (copied != null) {
                        withContext(Dispatchers.Main) {
                            cameraHost?.onCameraResult(EyeCameraResult.Photo(this@PhotoCameraMode.uri))
                        }
                    }
                } catch (e: Exception) {
                    // Cancellation is rethrown so that the coroutine stops and is not reported as
                    // an error.
                    if (e is CancellationException) throw e
                    cameraHost?.onCameraResult(EyeCameraResult.Error(e))
                } finally {
                    cameraHost?.setInProgress(false, this)
                }
            }
        }
    }

    override fun onTakePhoto(orientation: EyeOrientation) {
        val host = cameraHost ?: return
        // Ignore the request while a previous capture is still running
        if (job?.isActive == true) return
        // The touch interceptor blocks UI input until finally hides it again.
        currentPresenter.setTouchInterceptorVisible(true)
        job = launch {
            try {
                if (uri != null) {
                    // Progress is set and the result reported only when the capture returns true.
                    // A false result ends silently.
                    if (host.cameraController.takePhotoToUri(uri, orientation)) {
                        host.setInProgress(true, this)
                        cameraHost?.onCameraResult(EyeCameraResult.Photo(uri))
                    }
                } else {
                    val bitmap = host.cameraController.takePhotoBitmap()
                    if (bitmap != null) {
                        host.setInProgress(true, this)
                        // The bitmap is rotated by orientation.degrees before it is handed to the
                        // host.
                        val bitmapCorrect = BitmapUtils.rotate(bitmap, orientation.degrees)
                        cameraHost?.onCameraResult(EyeCameraResult.PhotoBitmap(bitmapCorrect))
                    }
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                host.onCameraResult(EyeCameraResult.Error(e))
            } finally {
                // Runs after success, failure or cancellation, so neither the interceptor nor the
                // progress state is left on.
                currentPresenter.setTouchInterceptorVisible(false)
                host.setInProgress(false, this)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PhotoCameraMode> {
            // Reads the fields in the same order writeToParcel wrote them. Any nonzero int means
            // the gallery flag is on.
            override fun createFromParcel(parcel: Parcel) =
                PhotoCameraMode(parcel.readParcelable(PhotoCameraMode::class.java.classLoader), parcel.readInt() != 0)

            override fun newArray(size: Int) = arrayOfNulls<PhotoCameraMode?>(size)
        }
    }
}
