/*
 * Wraps a camera2 capture session so that repeating and single capture requests can be sent,
 * opening the session on demand. withSession holds a lock and, whenever the state is not Active,
 * calls reopenSession. reopenSession fails any pending future, creates a new one, asks the device
 * to build a session, and takes the session from the future's get(). onConfigured or
 * onConfigureFailed completes that future. onActive and onClosed update the observed state, and
 * each change is posted to the worker handler to notify listeners.
 */
package com.yandex.eye.camera.session

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.OutputConfiguration
import android.hardware.camera2.params.SessionConfiguration
import android.os.Build
import android.os.Handler
import futures.FailedResultFuture
import futures.ResultFuture
import futures.SessionFuture
import com.yandex.eye.camera.OutputConfig
import cameradevice.CameraDevice2
import delegates.ObservableDelegate
import handlers.postWithToken
import logging.AvatarUrlKt
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

internal class EyeCameraSessionImpl(
    private val cameraAccess: CameraDevice2,
    private val outputs: List<OutputConfig>,
    private val workerHandler: Handler,
) : CameraCaptureSession.StateCallback(), EyeCameraSession {

    /**
     * Assigned only by reopenSession, so it is uninitialized until a request first goes through
     * withSession.
     */
    private lateinit var session: CameraCaptureSession

    /**
     * Starts as Initial, and every assignment goes through ObservableDelegate, which is given
     * onStateChange as its callback.
     */
    private var state: EyeCameraSession.State by ObservableDelegate(
        EyeCameraSession.State.Initial,
        EyeCameraSession.State.Initial, ::onStateChange
    )

    private val lock = Any()

    private val listeners = CopyOnWriteArrayList<EyeCameraSession.Listener>()

    /**
     * Replaced on every reopen, and the StateCallback methods complete whichever future is current
     * when they run.
     */
    private var sessionFuture = SessionFuture<CameraCaptureSession>()

    override fun stopRepeating() {
        // Skipped once onClosed has set the state to Closed.
        if (state != EyeCameraSession.State.Closed) {

            try {
                session.stopRepeating()
            } catch (e: Throwable) {

            }
        }
    }

    override fun close() {
        val closeFuture = kotlin.runCatching { session.close() }
        closeFuture.exceptionOrNull()?.let { AvatarUrlKt.logError("EyeCameraSession", "Error during session close", it) }
    }

    fun reopenSession(): ResultFuture<Unit> = try {
        // Fails the previous future first, so anything still waiting on it gets an exception
        // instead of a session that is being replaced.
        sessionFuture.setException(SessionException("New future requested"))
        sessionFuture = SessionFuture()
        // createSession passes this object as the StateCallback, so onConfigured or
        // onConfigureFailed later completes the new future.
        createSession()
        session = sessionFuture.get()
        ResultFuture.success(Unit)
    } catch (e: Throwable) {
        // Any failure, including the configure exception coming out of the future, is returned as
        // a failed result instead of being thrown.
        FailedResultFuture<Unit>(null, e)
    }

    fun withSession(block: (CameraCaptureSession) -> Unit) {
        synchronized(lock) {
            // Reopens on any state other than Active. That includes Initial on the first call and
            // Closed after the framework has closed the session.
            if (state != EyeCameraSession.State.Active) {

                reopenSession().get()
                }

            // Runs under the lock, so a concurrent reopen cannot swap the session while the
            // request is being issued.
            block(session)
        }
    }

    override fun onActive(session: CameraCaptureSession) {
        super.onActive(session)
        state = EyeCameraSession.State.Active
    }

    override fun onClosed(session: CameraCaptureSession) {
        super.onClosed(session)
        state = EyeCameraSession.State.Closed
    }

    /**PUBLIC**/

    override fun addListener(listener: EyeCameraSession.Listener) {
        listeners.add(listener)
    }

    @Throws(Exception::class)
    override fun setRepeatingRequest(
        request: CaptureRequest,
        callback: CameraCaptureSession.CaptureCallback,
    ) = withSession { session ->
        session.setRepeatingRequest(request, callback, workerHandler)
    }

    @Throws(Exception::class)
    override fun capture(
        request: CaptureRequest,
        callback: CameraCaptureSession.CaptureCallback,
    ) = withSession { session ->
        session.capture(request, callback, workerHandler)
    }

    override fun removeListener(listener: EyeCameraSession.Listener) {
        listeners.remove(listener)
    }

    override fun onConfigureFailed(session: CameraCaptureSession) {
        sessionFuture.setException(SessionException("fail configure session"))
    }

    override fun onConfigured(session: CameraCaptureSession) {
        sessionFuture.set(session)
    }

    private fun onStateChange(old: EyeCameraSession.State, new: EyeCameraSession.State) {
        // Listeners are notified on the worker handler thread, not on the thread that changed the
        // state. The copy-on-write list allows listeners to be added or removed while this loop
        // runs.
        workerHandler.postWithToken(null) {
            listeners.forEach { it.onSessionStateChanged(new) }
        }
    }

    /**
     * Adapts the worker handler to the Executor that SessionConfiguration requires, and null
     * commands are dropped.
     */
    private class HandlerExecutor(private val handler: Handler) : Executor {
        override fun execute(command: Runnable?) {
            if (command != null) handler.post(command)
        }
    }

    private val executor = HandlerExecutor(workerHandler)

    /**
     * From API 28 on, it builds OutputConfigurations so a physical camera id can be attached to
     * each output. Older levels pass bare surfaces and the worker handler instead.
     */
    private fun createSession() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val outputConfigurations = outputs.mapTo(ArrayList(outputs.size)) { outputConfig ->
            OutputConfiguration(outputConfig.surface).apply {
                outputConfig.physicalCameraId?.let { cameraId -> setPhysicalCameraId(cameraId) }
            }
        }
        val sessionConfiguration = SessionConfiguration(
            SessionConfiguration.SESSION_REGULAR,
            outputConfigurations, executor, this
        )
        cameraAccess.request().createCaptureSession(sessionConfiguration)
    } else {
        cameraAccess.request().createCaptureSession(
            outputs.mapTo(ArrayList(outputs.size)) { it.surface },
            this, workerHandler
        )
    }
}
