/*
 * Opens and holds one Camera2 device for a logical camera id. It serves as both the framework's
 * CameraDevice.StateCallback and the CameraDevice2 used by sessions. request() sets Opening, waits
 * on a handler thread until the id is available, then calls openCamera. onOpened, onError or
 * onDisconnected later complete or fail cameraFuture, which request() blocks on while holding the
 * shared lock. Every state assignment goes through ObservableState. release() closes the device on
 * workHandler and stops the availability thread.
 */
package com.yandex.eye.camera.access

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.HandlerThread
import cameradevice.CameraDevice2
import cameradevice.StateChangeTask
import camerasession.EyeCameraSession
import com.yandex.eye.camera.CameraReleaser
import com.yandex.eye.camera.EyeCameraManager
import com.yandex.eye.camera.OutputConfig
import com.yandex.eye.camera.session.EyeCameraSessionImpl
import future.SettableFuture
import logging.debug
import threading.launch
import util.ObservableState
import util.WorkHandler
import java.util.LinkedList

@SuppressLint("MissingPermission")
internal class EyeCameraAccessImpl(
    private val logicalCameraId: String,
    private val cameraIds: Set<String>,
    context: Context,
    private val workHandler: WorkHandler
) : CameraDevice.StateCallback(), CameraDevice2 {

    private val lock = Any()

    /**
     * Starts Idle; the change callback ignores the old value and launches a StateChangeTask with
     * the new state on workHandler rather than on the assigning thread.
     */
    override var state: CameraDevice2.State by ObservableState(
        CameraDevice2.State.Idle,
        CameraDevice2.State.Idle
    ) { _, new ->
        launch(workHandler, null, StateChangeTask(this, new))
    }

    private val cameraManager: CameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    private var cameraDevice: CameraDevice? = null

    /**
     * Completed by onOpened and failed by onDisconnected, onError or a throwing openCamera;
     * request() swaps in a fresh future before each open attempt so an earlier attempt's outcome
     * is not returned.
     */
    private var cameraFuture = SettableFuture<CameraDevice>()

    private val listeners: MutableList<CameraDevice2.Listener> = LinkedList<CameraDevice2.Listener>()

    private val availabilityChecker: CameraReleaser = EyeCameraManager.DefaultCameraReleaser

    /**
     * Created and started only on first use; release() checks isInitialized before quitting it.
     */
    private val handlerThread = lazy {
        HandlerThread("EyeCameraHandler$logicalCameraId")
            .also { it.start() }
    }

    private val handler = lazy {
        Handler(handlerThread.value.looper)
    }

    override fun useCameraManager(block: (CameraManager) -> Unit) {
        synchronized(lock) {
            block.invoke(cameraManager)
        }
    }

    override fun getCameraCharacteristics(): CameraCharacteristics = synchronized(lock) {
        cameraManager.getCameraCharacteristics(logicalCameraId)
    }

    override fun createCameraSession(outputs: List<OutputConfig>): EyeCameraSession {
        return synchronized(lock) {
            EyeCameraSessionImpl(this, outputs, workHandler)
        }
    }

    fun waitForAvailability(
        expectedCameraId: String,
        onAvailable: () -> Unit
    ) = synchronized(lock) {
        // Stays registered until the expected id is reported available, then unregisters itself
        // before running onAvailable, so later reports don't rerun it; other ids are only logged.
        cameraManager.registerAvailabilityCallback(object : CameraManager.AvailabilityCallback() {
            override fun onCameraAvailable(cameraId: String) {
                debug(TAG, "Camera $cameraId is available")

                if (cameraId == expectedCameraId) {
                    cameraManager.unregisterAvailabilityCallback(this)
                    onAvailable.invoke()
                }
            }
        }, handler.value)
    }

    override fun onClosed(camera: CameraDevice) {
        super.onClosed(camera)
        state = CameraDevice2.State.Closed
    }

    /**
     * Fails the pending future so a thread blocked in request() gets CAMERA_DISCONNECTED rather
     * than a device.
     */
    override fun onDisconnected(camera: CameraDevice) {
        state = CameraDevice2.State.Closed
        camera.close()
        cameraFuture.fail(CameraAccessException(CameraAccessException.CAMERA_DISCONNECTED))
    }

    override fun onError(camera: CameraDevice, error: Int) {
        camera.close()
        val exception = CameraAccessException(error)

        // Unavailable only if the releaser reports success: ERROR_CAMERA_IN_USE with releaseCamera
        // returning true, or ERROR_MAX_CAMERAS_IN_USE with releaseAllExcept returning true;
        // anything else gives Failed.
        val camState =
            if (error == CameraDevice.StateCallback.ERROR_CAMERA_IN_USE && availabilityChecker.releaseCamera(
                    logicalCameraId,
                    this
                )
                || error == CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE && availabilityChecker.releaseAllExcept(
                    this
                )
            ) {
                CameraDevice2.State.Error.Unavailable
            } else {
                CameraDevice2.State.Error.Failed(exception.message ?: "")
            }
        state = camState
        cameraFuture.fail(exception)

        // Once the camera becomes available again, go back to idle so it can be requested anew
        if (state == CameraDevice2.State.Error.Unavailable) {
            waitForAvailability(logicalCameraId) {
                state = CameraDevice2.State.Idle
            }
        }
    }

    override fun onOpened(camera: CameraDevice) {
        cameraDevice = camera
        cameraFuture.complete(camera)
        state = CameraDevice2.State.Opened
    }

    override fun release() {
        if (state == CameraDevice2.State.Closed) {
            if (handlerThread.isInitialized()) {
                handlerThread.value.quit()
            }
            return
        }

        // Blocks on get() until the close task has run on workHandler, so the state is Closed when
        // release() returns.
        workHandler.submit("release") {
            cameraDevice?.close()
            state = CameraDevice2.State.Closed
            handlerThread.value.quit()
            handlerThread.value.interrupt()
        }.get()
    }

    /**
     * Returns the open device, joins an open in progress, or starts one; the caller blocks until
     * cameraFuture settles while still holding the lock, so concurrent callers queue behind it.
     */
    override fun request(): CameraDevice {
        synchronized(lock) {
            if (state == CameraDevice2.State.Opened) {
                return cameraDevice!!
            }
            if (state == CameraDevice2.State.Opening) {
                return cameraFuture.get()
            }

            state = CameraDevice2.State.Opening
            cameraFuture = SettableFuture()
            // openCamera waits until the id is reported available; its state callbacks arrive on
            // workHandler, and a synchronous throw fails the future directly.
            waitForAvailability(logicalCameraId) {
                runCatching {
                    cameraManager.openCamera(logicalCameraId, this@EyeCameraAccessImpl, workHandler)
                }.onFailure {
                    cameraFuture.fail(it)
                }
            }
            return cameraFuture.get()
        }
    }


    override fun getCameraIds(): Set<String> = cameraIds

    override fun removeListener(listener: CameraDevice2.Listener) {
        listeners.remove(listener)
    }

    override fun addListener(listener: CameraDevice2.Listener) {
        listeners.add(listener)
    }

    companion object {
        private const val TAG = "EyeCameraAccessImpl"
    }
}
