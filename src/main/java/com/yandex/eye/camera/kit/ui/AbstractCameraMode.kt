/*
 * Gives camera modes a coroutine scope that lives between activate and deactivate, plus default
 * behaviour for back presses and permissions. activate cancels the old scope and builds a new one
 * from the host's scope, then stores the host. deactivate cancels that scope and clears the host,
 * so isActive turns false. Coroutines launched on the mode therefore stop when it is deactivated
 * or when the host scope ends.
 */
package com.yandex.eye.camera.kit.ui

import android.Manifest

import androidx.fragment.app.n_2

import com.yandex.eye.camera.kit.EyePermissionRequest

import cameramode.CameraModeHost
import cameramode.CoroutineJobSource
import cameramode.ModePresenter
import cameramode.ModeView
import cameramode.ScopedCameraModeHost

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

import logging.Logger

import ru.yandex.mobile.gasstations.R

abstract class AbstractCameraMode<VIEW : ModeView<PRESENTER>, PRESENTER : ModePresenter<VIEW>> :
        CameraMode<VIEW, PRESENTER>, CoroutineScope {
    protected var cameraHost: CameraModeHost? = null
    private val coroutineJobSource = CoroutineJobSource()

    /**
     * Standalone scope used until the first activate and replaced there.
     */
    private var scope: CoroutineContext = SupervisorJob() + coroutineJobSource + CoroutineName("cameraModeScope")

    /**
     * A mode counts as active only while it holds a host, set in activate and cleared in
     * deactivate.
     */
    override val isActive get() = cameraHost != null

    override val coroutineContext: CoroutineContext
        get() = scope

    /**
     * By default a mode asks only for the camera permission.
     */
    private val permissionRequests = listOf(
        EyePermissionRequest(
            R.string.eye_permissions_work_with_camera,
            Manifest.permission.CAMERA,
            R.string.eye_permissions_camera))

    override fun onBackPressed() = false

    final override fun onKeyboardStateChanged() {
        Logger.debug(getTag(), "Keyboard state true", null)
    }

    override fun activate(host: CameraModeHost) {
        Logger.debug(getTag(), "Activating", null)

        // Cancels coroutines from any earlier activation, so they don't outlive the scope that
        // replaces them.
        scope.cancel(null)
        // Child context of the host's scope, so the mode is cancelled together with the host
        scope =
            (host as ScopedCameraModeHost).scope.coroutineContext.let { it + SupervisorJob(it[Job]) } + coroutineJobSource + CoroutineName("cameraModeScope")
        cameraHost = host
    }

    override fun getPermissionRequests(): List<EyePermissionRequest> {
        return permissionRequests
    }

    override fun deactivate() {
        Logger.debug(getTag(), "Deactivating", null)

        // Cancels all coroutines launched since activate, and later launches on this cancelled
        // scope do not run.
        scope.cancel(null)
        cameraHost = null
    }

    final override fun onFragmentAttached(fragmentManager: n_2) {
    }
}
