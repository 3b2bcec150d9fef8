/*
 * Presenter base for a camera mode screen: it passes user actions (zoom, focus taps, the flash
 * button, back, close) to the host's camera controller or the navigator. It also pushes controller
 * and gallery state back into the attached view. attachHost applies the remembered flash mode to
 * the new host's controller. onViewAttached subscribes the view to the zoom range, flash
 * availability and gallery results, in a scope tied to that view. The flash mode field is shared
 * state: setFlashMode keeps it in step with the view, and onFlashClick cycles it through
 * flashModes.
 */
package com.yandex.eye.camera.kit.ui.common

import android.graphics.PointF
import android.util.Size
import ca0.GalleryState
import com.yandex.eye.camera.kit.EyeCameraController
import com.yandex.eye.camera.kit.EyeFlashMode
import com.yandex.eye.gallery.GalleryResult
import f90.BasePresenter
import f90.CameraModeHost
import g90.CameraModeView
import g90.CloseListener
import g90.UiCameraModePresenter
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.zip
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import u0.ActivityDrawables

internal abstract class DefaultUiCameraModePresenterImpl<VIEW : CameraModeView<*>>(
    private val context: CoroutineContext,
    private val navigator: CloseListener?,
    private val galleryProvider: GalleryState?,
    private val flashModes: List<EyeFlashMode>,
) : BasePresenter<VIEW>(), UiCameraModePresenter<VIEW> {

    /**
     * attachHost rebuilds this, and viewContext returns whichever instance is current.
     */
    private var presenterContext = context + ActivityDrawables.newJob() + CoroutineName("presenter")
    private var scope = CoroutineScope(presenterContext +
            ActivityDrawables.newJob() +
            Dispatchers.Main.immediate)

    /**
     * Null when flashModes is empty, which makes onFlashClick do nothing.
     */
    private var flashMode: EyeFlashMode? = flashModes.firstOrNull()

    override fun setZoom(canvasDelta: Float) {
        getController()?.setZoom(canvasDelta)
    }

    override val viewContext: CoroutineContext
        get() = this.presenterContext

    override fun attachHost(host: CameraModeHost) {
        // Cancels work started in the previous presenter context before replacing it, so
        // coroutines tied to an earlier host stop.
        presenterContext.cancel()

        presenterContext = context + ActivityDrawables.newJob() + CoroutineName("presenter")

        val cameraController = host.cameraController
        flashMode?.let {
            cameraController.setFlashMode(it)
        }
    }

    override fun onFocusChange(point: PointF, viewSize: Size): Boolean {
        val controller = getController() ?: return false

        // Returns false without launching anything when there is no host controller or focus is
        // reported unavailable; true only means a focus request was started.
        if (!controller.isFocusAvailable().value)
            return false

        scope.launch {
            val isSupported = controller.focusAt(point, viewSize)
            // The view may have detached while focusAt was suspended; the result is then dropped.
            val view = view ?: return@launch
            view.onFocusResult(isSupported)
        }

        return true
    }

    private fun getController(): EyeCameraController? {
        return host?.cameraController
    }

    protected open fun onViewAttached(view: VIEW) {
        // Cancels collectors from a previously attached view so that two views are not updated at
        // once.
        scope.cancel()

        scope = CoroutineScope(view.viewContext + ActivityDrawables.newJob())
        view.setFlashMode(flashMode)

        val controller = getController()
        if (controller != null) {
            view.setZoom(controller.currentZoom().value.toFloat())
            // zip pairs the nth min with the nth max, so a range is pushed only once both flows
            // have emitted.
            controller.minZoom.zip(controller.maxZoom) { min, max ->
                view.setZoomRange(min..max)
            }.launchIn(scope)

            controller.isFlashAvailable().onEach {
                // When flash becomes available, the current mode is kept, or the first configured
                // mode is used if it had been cleared. When flash is unavailable, the mode becomes
                // null, which also makes onFlashClick return early.
                setFlashMode(if (it) flashMode ?: flashModes.firstOrNull() else null)
            }.launchIn(scope)
        }

        val galleryState = galleryProvider?.get()
        if (galleryState != null) {
            galleryState.onEach { result ->
                view.setGalleryVisible(true)
                // Every result makes the gallery visible, but only Success results are shown, on
                // Dispatchers.IO.
                when (result) {
                    is GalleryResult.Success -> withContext(Dispatchers.IO) {
                        view.showGalleryResource(result.value)
                    }
                }
            }.launchIn(scope)
        } else {
            view.setGalleryVisible(false)
        }
    }

    override fun onFlashClick() {
        val controller = getController() ?: return
        val flashMode = flashMode ?: return

        val index = flashModes.indexOf(flashMode)
        // Cycles with wraparound: with flashModes [A, B, C] and C current, index 2 gives (2+1)%3 =
        // 0, so A. A mode missing from the list gives index -1 and so the first mode.
        setFlashMode(flashModes[(index + 1) % flashModes.size])

        this.flashMode?.let {
            controller.setFlashMode(it)
        }
    }

    override fun onBackPressed() {
        host?.onBackPressed()
    }

    override fun resetZoom() {
        val view = view
        // Zoom 0 is applied to the view and the controller independently, each only if present.
        view?.setZoom(0f)
        val controller = getController()
        if (controller != null) {
            controller.setZoom(0f)
        }
    }

    protected fun setFlashMode(mode: EyeFlashMode?) {
        val view = view

        view?.setFlashMode(mode)
        // Changes only the view and the field; callers push the mode to the controller themselves.
        flashMode = mode
    }

    override fun onClose() {
        navigator?.close()
    }
}
