/*
 * Asks the user for the permissions passed in as EyePermissionRequest items and reports the
 * outcome to a PermissionsListener host, the parent fragment first and otherwise the activity.
 * When the system says a rationale is due, onStart shows the explanation view; otherwise it
 * requests the permissions directly. The explanation's button retries the request, and the close
 * button ends the flow. The request list is read again from the arguments and filtered through
 * getRequiredOnly on every access, so each check sees the current filter result rather than a
 * snapshot.
 */
package com.yandex.eye.camera.kit

import android.animation.LayoutTransition
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import bindings.viewBinding
import com.yandex.eye.camera.kit.databinding.EyeCameraPermissionRequestFragmentBinding
import insets.NoOpInsetsListener
import logging.log
import ru.yandex.mobile.gasstations.R
import utils.getRequiredOnly

internal class EyeCameraPermissionRequestFragment :
    Fragment(R.layout.eye_camera_permission_request_fragment) {

    private val binding: EyeCameraPermissionRequestFragmentBinding by viewBinding(
        EyeCameraPermissionRequestFragmentBinding::bind
    )

    /**
     * This throws ClassCastException if neither the parent fragment nor the activity implements
     * PermissionsListener.
     */
    private val listener: PermissionsListener
        get() = parentFragment as? PermissionsListener ?: requireActivity() as PermissionsListener

    private val permissionRequests: List<EyePermissionRequest>?
        get() = requireArguments().getParcelableArrayList<EyePermissionRequest>(
            ARG_PERMISSION
        )?.getRequiredOnly(requireContext())

    private fun requestMissingPermissions() {
        // Duplicate permission strings collapse through toSet; for example, two requests for the
        // same permission yield a one-element array.
        val requiredPermissions = permissionRequests?.map { it.permission }?.toSet()?.toTypedArray()
        if (requiredPermissions.isNullOrEmpty()) {
            listener.permissionsGranted()
        } else {
            requestPermissions(
                requiredPermissions,
                requireArguments().getInt(ARG_REQUEST_CODE, DEFAULT_REQUEST_CODE)
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a matching request code with nothing left to request counts as granted. Any other
        // code, or permissions still required, falls through to the explanation.
        when (requestCode) {
            requireArguments().getInt(ARG_REQUEST_CODE, DEFAULT_REQUEST_CODE) ->
                if (permissionRequests.isNullOrEmpty()) {
                    listener.permissionsGranted()
                    return
                }
        }
        // Otherwise show the error view with the permission explanation
        binding.cameraErrorView.setLayoutTransition(LayoutTransition())
        binding.cameraErrorView.isVisible = true
    }

    override fun onStart() {
        super.onStart()
        // A null request list yields false, so the fragment goes straight to
        // requestMissingPermissions, which then reports granted.
        val shouldShowRationale = permissionRequests?.any {
            ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), it.permission)
        } ?: false
        if (!shouldShowRationale) {
            requestMissingPermissions()
        } else {
            log("EyeCameraPermissionRequestFragment", "Should show rationale", null)
            binding.cameraErrorView.isVisible = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val safeArea = binding.safeArea
        ViewCompat.setOnApplyWindowInsetsListener(safeArea, NoOpInsetsListener)
        safeArea.requestApplyInsets()
        // Reasons are deduplicated after they are resolved to text and permission names before, so
        // repeated entries appear once in the template message.
        val reasonsString =
            permissionRequests?.map { requireContext().getString(it.reason) }?.toSet()
                ?.joinToString(", ") { it } ?: ""
        val permissionsString =
            permissionRequests?.map { it.permissionName }?.toSet()
                ?.joinToString(", ") { requireContext().getString(it) } ?: ""
        binding.cameraErrorView.setDismissListener { requestMissingPermissions() }
        binding.cameraCloseButton.setOnClickListener {
            if (!permissionRequests.isNullOrEmpty()) {
                listener.permissionsNotGranted()
            } else {
                listener.permissionsGranted()
            }
        }

        // INVISIBLE keeps the view's layout space while it stays hidden until onStart or a denied
        // result shows it.
        binding.cameraErrorView.visibility = View.INVISIBLE

        binding.cameraErrorView.setErrorText(
            getString(R.string.eye_permissions_template, reasonsString, permissionsString)
        )
        binding.cameraErrorView.setErrorTitle(R.string.eye_permissions_ask)
        binding.cameraErrorView.setErrorButtonText(R.string.eye_permissions_button)
    }

    internal interface PermissionsListener {
        fun permissionsGranted()
        fun permissionsNotGranted()
    }

    companion object Factory {
        private const val ARG_PERMISSION = "permissions"
        private const val ARG_REQUEST_CODE = "requestCode"
        /**
         * Used both when the code is stored and as the fallback when it is read, so requests and
         * results agree even if the argument is absent.
         */
        private const val DEFAULT_REQUEST_CODE = 101

        fun newInstance(permissionRequests: List<EyePermissionRequest>): Fragment {
            return EyeCameraPermissionRequestFragment().apply {
                arguments = bundleOf(
                    ARG_PERMISSION to ArrayList(permissionRequests),
                    ARG_REQUEST_CODE to DEFAULT_REQUEST_CODE
                )
            }
        }
    }
}
