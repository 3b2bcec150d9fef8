/*
 * Process-wide registry of camera devices by id, with a background thread started at first use
 * whose looper backs a lazily made image handler. The releaser walks the registry and releases
 * devices in the Closed state, skipping the one passed as exclude.
 */
package com.yandex.eye.camera

import access.CameraDevice2
import android.os.HandlerThread
import java.lang.ref.WeakReference
import utils.ImageHandler

object EyeCameraManager {

    private val handlerThread: HandlerThread =
        HandlerThread("EyeCameraManager").apply(HandlerThread::start)

    val handler: ImageHandler by lazy {
        ImageHandler(handlerThread.looper)
    }

    private val camerasById = HashMap<String, MutableList<WeakReference<CameraDevice2?>>>()

    object DefaultCameraReleaser : CameraReleaser {
        override fun releaseAllExcept(exclude: CameraDevice2): Boolean {
            // Returns true whenever any id is registered, even if no device was released.
            return camerasById.map { (cameraId, _) ->
                releaseCamera(cameraId = cameraId, exclude = exclude)
            }.isNotEmpty()
        }

        override fun releaseCamera(cameraId: String, exclude: CameraDevice2): Boolean {
            return camerasById[cameraId]?.filter {
                // A cleared weak reference gives a null state, so it is never released.
                it.get() != exclude && it.get()?.state == CameraDevice2.State.Closed
            }?.onEach {
                it.get()?.release()
            }?.isNotEmpty() == true
        }
    }
}
