/*
 * Camera mode for the default UI that shows EyeCameraPreviewFragment and lets the user pick a file
 * from the gallery. openGallery asks the host for storage permission inside the mode's coroutine
 * scope. If the permission is granted, it opens the system chooser filtered by mediaTypes and
 * hands the first chosen Uri to onUnhandledGalleryFile. Subclasses override that method to use the
 * file.
 */
package com.yandex.eye.camera.kit.ui.common

import android.Manifest
import android.net.Uri

import androidx.fragment.app.Fragment

import com.yandex.eye.camera.kit.EyeCameraPreviewFragment
import com.yandex.eye.camera.kit.EyeMediaType
import com.yandex.eye.camera.kit.EyePermissionRequest
import com.yandex.eye.camera.kit.ui.AbstractCameraMode
import com.yandex.eye.gallery.GalleryRepositoryImpl

import defaultui.DefaultUiMode
import defaultui.DefaultUiModePresenter
import defaultui.DefaultUiModeView

import kotlinx.coroutines.launch

import logging.Logger

import ru.yandex.mobile.gasstations.R

abstract class DefaultUiCameraMode<VIEW : DefaultUiModeView<PRESENTER>, PRESENTER : DefaultUiModePresenter<VIEW>> :
    AbstractCameraMode<VIEW, PRESENTER>(), DefaultUiMode {
    abstract val mediaTypes: List<EyeMediaType>

    val previewFragmentClass: Class<out Fragment> = EyeCameraPreviewFragment::class.java

    final override fun getFragmentClass(): Class<out Fragment> = previewFragmentClass

    /**
     * Built on first access, which needs an active host with a non-null activity, or the
     * assertions throw.
     */
    val galleryRepository by lazy {
        GalleryRepositoryImpl(cameraHost!!.hostActivity!!.applicationContext)
    }

    val lastGalleryResource by lazy {
        LastGalleryResource(this)
    }

    final override fun openGallery() {
        launch {
            val permission = EyePermissionRequest(
                R.string.eye_permissions_open_gallery,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                R.string.eye_permissions_storage)

            // Stops when no host is set, for example after deactivate.
            val result = cameraHost?.requestPermissions(listOf(permission)) ?: return@launch

            if (result) {
                val uri = cameraHost
                    ?.getFileFromSystemChooser(mediaTypes.contains(EyeMediaType.IMAGE),
                        mediaTypes.contains(EyeMediaType.VIDEO),
                        false)
                    ?.let { it.firstOrNull() }

                // Receives null when the chooser returns no file.
                onUnhandledGalleryFile(uri)
            }
        }
    }

    /**
     * The default only logs a warning, and subclasses that accept gallery files override it.
     */
    open fun onUnhandledGalleryFile(uri : Uri?) {
        Logger.warn("DefaultUiCameraMode", "Unhandled file from gallery $uri", null)
    }
}
