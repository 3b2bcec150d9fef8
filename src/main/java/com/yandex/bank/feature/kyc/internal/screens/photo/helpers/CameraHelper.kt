/*
 * Sets up CameraX for a photo screen. Construction requests the process camera provider and stores
 * it once it is ready. The preview and still-capture use cases are built lazily and joined in one
 * use-case group under a viewport sized to the preview view, so both crop the same fill-centered
 * area. The lazy values use no synchronization, so they must be touched from a single thread.
 */
package com.yandex.bank.feature.kyc.internal.screens.photo.helpers

import android.app.Activity
import android.util.Rational
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.camera.core.ViewPort
import androidx.camera.core.impl.l_2
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import ct.CardStateInteractorImpl
import ct.CameraCallbacks
import kotlin.LazyThreadSafetyMode

internal class CameraHelper(
    private val activity: Activity,
    private val callbacks: CameraCallbacks,
    private val lifecycleOwnerProvider: () -> LifecycleOwner,
    private val previewViewProvider: () -> PreviewView,
) {

    private lateinit var cameraFuture: ListenableFuture<ProcessCameraProvider>
    private lateinit var cameraProvider: ProcessCameraProvider
    private lateinit var cameraCallbacks: CardStateInteractorImpl

    val imageCaptureUseCase by lazy(LazyThreadSafetyMode.NONE) {
        ImageCapture.Builder().apply {
            mutableConfig.insertOption(l_2.f, 0)
        }.build()
    }

    private val previewUseCase by lazy(LazyThreadSafetyMode.NONE) {
        Preview
            .Builder()
            .build()
            .apply { setSurfaceProvider(previewViewProvider.invoke().getSurfaceProvider()) }
    }

    /**
     * Aspect ratio and rotation are read from the view only once, on first access, so the view
     * should already be measured by then; later resizes or rotations are not picked up.
     */
    private val previewViewPort by lazy(LazyThreadSafetyMode.NONE) {
        val view = previewViewProvider.invoke()
        ViewPort.Builder(
            Rational(view.width, view.height),
            previewViewProvider().display.rotation
        )
            .setScaleType(ViewPort.FILL_CENTER)
            .build()
    }

    private val useCaseGroup by lazy(LazyThreadSafetyMode.NONE) {
        UseCaseGroup.Builder()
            .setViewPort(previewViewPort)
            .addUseCase(previewUseCase)
            .addUseCase(imageCaptureUseCase)
            .build()
    }

    private val photoCallbacks by lazy(LazyThreadSafetyMode.NONE) {
        PhotoCallbacks(this)
    }

    init {
        // getInstance completes asynchronously. Until this listener runs on the main executor,
        // cameraProvider is uninitialized and reading it throws.
        cameraFuture = ProcessCameraProvider.getInstance(activity).apply {
            addListener({ cameraProvider = get() }, ContextCompat.getMainExecutor(activity))
        }
    }
}
