/*
 * Drives photo capture mode by reusing the default camera-mode presenter, starting with OFF, AUTO
 * and ON flash modes. Once a host is attached, AUTO is offered only while the host camera
 * controller's touch-interceptor flag is true. After a view attaches, each later flag change
 * rebuilds the list. Shutter clicks go to the delegate with the current orientation. attachHost
 * must come before onViewAttached, because with no host the flag is never watched.
 */
package com.yandex.eye.camera.kit.ui.photo

import com.yandex.eye.camera.kit.EyeFlashMode
import com.yandex.eye.camera.kit.EyeOrientation
import com.yandex.eye.camera.kit.ui.common.DefaultUiCameraModePresenterImpl
import gallery.GalleryState
import host.CameraModeHost
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import photomode.CameraModeDelegate
import photomode.CameraModePresenter
import photomode.CameraModeView
import kotlin.coroutines.CoroutineContext

internal class PhotoCameraModePresenterImpl(
    coroutineContext: CoroutineContext,
    private val delegate: CameraModeDelegate,
    state: GalleryState?,
) : DefaultUiCameraModePresenterImpl<CameraModeView>(
    coroutineContext = coroutineContext,
    params = delegate,
    galleryState = state,
    flashModes = listOf(
        EyeFlashMode.OFF,
        EyeFlashMode.AUTO,
        EyeFlashMode.ON,
    ),
), CameraModePresenter {
    override fun attachHost(host: CameraModeHost) {
        super.attachHost(host)
        // Reads the flag's value at attach time, so every attach also resets the flash to OFF.
        setFlashModes(host.cameraController.isTouchInterceptorVisible.value)
    }

    override fun onViewAttached(view: CameraModeView) {
        super.onViewAttached(view)
        // An emission that changes the modes rebuilds them, and so also resets the flash to OFF.
        host?.cameraController?.isTouchInterceptorVisible?.onEach {
            // Example: with the flag true and the list [OFF, AUTO, ON], both sides are true, so
            // nothing is rebuilt and the user's flash choice stays.
            if (it != (EyeFlashMode.AUTO in flashModes)) setFlashModes(it)
        }?.launchIn(scope)
    }

    override fun setTouchInterceptorVisible(visible: Boolean) {
        // With no view attached this does nothing.
        view?.setTouchInterceptorVisible(visible)
    }

    fun setFlashModes(visible: Boolean) {
        // AUTO is only offered while the flag is set; the mode falls back to OFF
        flashModes = listOfNotNull(
            EyeFlashMode.OFF,
            EyeFlashMode.AUTO.takeIf { visible },
            EyeFlashMode.ON,
        )
        // Runs after the list is replaced, so OFF is always among the available modes.
        setFlashMode(EyeFlashMode.OFF)
    }

    override fun onShutterClicked(orientation: EyeOrientation) {
        // Photo capture itself is left to the delegate.
        delegate.onTakePhoto(orientation)
    }
}
