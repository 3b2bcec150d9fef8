/*
 * Shows the camera preview inside a fragment through the activity-scoped camera view model. When
 * the view is created it prepares the camera manager, gives the layout's texture view to the view
 * model, logs preview and surface size changes while the view exists, and mirrors bitmaps from the
 * texture into an image view. The capture session runs only between resume and pause, and
 * analytics open and close follow start and stop.
 */
package com.yandex.eye.camera.kit

import android.os.Bundle
import android.view.View
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.yandex.eye.camera.kit.databinding.EyeCameraPreviewFragmentBinding
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import logging.log
import ru.yandex.mobile.gasstations.R
import utils.viewBinding
import analytics.Analytics

@Keep
class EyeCameraPreviewFragment : Fragment(R.layout.eye_camera_preview_fragment) {

    /**
     * Scoped to the activity, so every fragment and preview view in the same activity shares one
     * instance and one camera session.
     */
    private val cameraViewModel by activityViewModels<EyeCameraViewModel>()
    private val binding by viewBinding(EyeCameraPreviewFragmentBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cameraViewModel.cameraManager.prepare()

        prepareSurface()

        cameraViewModel.previewSizeFlow
            .onEach { log(TAG, "Preview size changed $it", null) }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        cameraViewModel.surfaceSizeFlow
            .onEach { log(TAG, "Surface size changed $it", null) }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // Each bitmap the texture reports replaces the image currently shown.
        binding.eyeCameraPreviewTexture.bitmapListener = {
            binding.eyeCameraPreviewImage.setImageBitmap(it)
        }
    }

    override fun onResume() {
        super.onResume()
        log(TAG, "Resuming camera preview", null)
        cameraViewModel.startSession()
    }

    override fun onPause() {
        log(TAG, "Pausing camera preview", null)
        cameraViewModel.stopSession()
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        Analytics.Camera.Preview.reportEvent("open")
    }

    override fun onStop() {
        Analytics.Camera.Preview.reportEvent("close")
        super.onStop()
    }

    private fun prepareSurface() {
        cameraViewModel.setPreviewView(binding.eyeCameraPreviewTexture)
    }

    companion object {

        internal const val TAG = "EyeCameraPreviewFragment"
    }
}
