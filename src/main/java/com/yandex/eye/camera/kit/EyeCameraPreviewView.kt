/*
 * Provides a camera preview as a standalone view that works without a hosting fragment. At
 * construction it resolves the camera view model from its activity, or from the view tree's store
 * owner, then prepares the camera manager and registers itself as the preview surface. It keeps a
 * private lifecycle registry, recreated on every attach, whose state follows window visibility. An
 * observer on that registry starts the session on resume and stops it on pause. The size logging
 * runs in that lifecycle's scope, and attach and detach report open and close analytics.
 */
package com.yandex.eye.camera.kit

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.content.ContextWrapper
import android.view.TextureView
import androidx.annotation.Keep
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.ViewTreeViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import logging.log
import analytics.Analytics

/**
 * Предпросмотр с камеры устройства.
 */
@Keep
class EyeCameraPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : TextureView(context, attrs, defStyle) {

    /**
     * Because init reads this, it resolves during construction. If the activity is not a
     * ViewModelStoreOwner and the view tree has no owner, the !! throws.
     */
    private val cameraViewModel: EyeCameraViewModel by lazy {
        val viewModelStoreOwner = if (getActivity() is ViewModelStoreOwner) getActivity() as ViewModelStoreOwner
        else ViewTreeViewModelStoreOwner.get(this)!!

        ViewModelProvider(
            viewModelStoreOwner,
            ViewModelProvider.AndroidViewModelFactory(getActivity().application)
        ).get(EyeCameraViewModel::class.java)
    }

    /**
     * getLifecycle reads the field on each call, so it always returns the current registry after
     * onAttachedToWindow replaces it.
     */
    private val lifecycleOwner: LifecycleOwner = object : LifecycleOwner {

        override fun getLifecycle(): Lifecycle {
            return lifecycleRegistry
        }
    }

    /**
     * Replaced on each attach because a registry set to DESTROYED cannot be brought back to
     * CREATED.
     */
    private var lifecycleRegistry = LifecycleRegistry(lifecycleOwner)
    private val cameraPreviewController = object : DefaultLifecycleObserver {

        // Fires when the state drops out of RESUMED, either to CREATED when the window is hidden
        // or to DESTROYED on detach.
        override fun onPause(owner: LifecycleOwner) {
            log(TAG, "Pausing camera preview", null)
            cameraViewModel.stopSession()
        }

        override fun onResume(owner: LifecycleOwner) {
            log(TAG, "Resuming camera preview", null)
            cameraViewModel.startSession()
        }
    }

    init {
        cameraViewModel.cameraManager.prepare()
        cameraViewModel.setPreviewView(this)
    }

    private fun getActivity(): Activity {
        var currentContext = context
        while (currentContext != null) {
            // Activity is checked first because it is itself a ContextWrapper. Any other
            // context type ends the search.
            if (currentContext is Activity) {
                return currentContext
            } else if (currentContext is ContextWrapper) {
                currentContext = currentContext.baseContext
            } else {
                break
            }
        }
        throw IllegalStateException("Activity not found")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The new registry also gives a new lifecycleScope, because the previous scope was
        // cancelled when its registry was destroyed on detach.
        lifecycleRegistry = LifecycleRegistry(lifecycleOwner)
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        lifecycleRegistry.addObserver(cameraPreviewController)

        cameraViewModel.previewSizeFlow
            .onEach { log(TAG, "Preview size changed $it", null) }
            .launchIn(lifecycleOwner.lifecycleScope)

        cameraViewModel.surfaceSizeFlow
            .onEach { log(TAG, "Surface size changed $it", null) }
            .launchIn(lifecycleOwner.lifecycleScope)

        Analytics.Camera.Preview.reportEvent("open", null)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // If the registry was RESUMED, this dispatches onPause and stops the session, and it
        // cancels the size-flow collectors launched in lifecycleScope.
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        Analytics.Camera.Preview.reportEvent("close")
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Moving to RESUMED dispatches onResume to the observer, which starts the session.
        if (visibility == TextureView.VISIBLE) {
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        } else {
            // After detach the state is DESTROYED, so isAtLeast(CREATED) is false and the registry
            // is left alone rather than raised back to CREATED.
            if (lifecycleRegistry.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            }
        }
    }

    companion object {

        internal const val TAG = "EyeCameraPreviewView"
    }
}
