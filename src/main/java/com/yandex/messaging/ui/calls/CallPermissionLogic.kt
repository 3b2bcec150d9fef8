/*
 * Decides which runtime permissions a call needs, requests them, and turns each result into a call
 * start, a rejection, or a dialog that leads to the app settings. Audio calls ask only for the
 * microphone, and every other call type also asks for the camera. On Android 12 and later, when
 * the app also targets 12 or later, both call requests add phone-state and Bluetooth-connect.
 * requestCallPermissions must run before its result arrives, because the handler exposed as
 * callPermissionsRequestCallback starts the call from the params it stored. The camera-only
 * request and its handler report a grant through onCameraPermissionGranted.
 */
package com.yandex.messaging.ui.calls

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.yandex.alicekit.core.permissions.Permission
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.messaging.internal.entities.message.calls.CallParams
import com.yandex.messaging.internal.entities.message.calls.CallType
import logging.ErrorLogger
import permissions.PermissionRequest
import permissions.PermissionRequestBuilder
import permissions.PermissionRequestResult
import ru.yandex.mobile.gasstations.R

class CallPermissionLogic(
    private val activity: Activity,
    private val permissionManager: PermissionManager,
    private val callback: PermissionCallback
) {
    /**
     * Function references handed out so the owner can route permission results here; the call
     * handler depends on pendingCallParams that requestCallPermissions sets.
     */
    val callPermissionsRequestCallback = ::handleCallPermissionsResult
    val enableCameraPermissionRequestCallback = ::handleEnableCameraPermissionResult

    /**
     * Used for every call type except AUDIO. The optional permissions are added once, when this
     * instance is built, so the SDK check is not repeated per request.
     */
    private val callPermissionRequest: PermissionRequest =
        addOptionalPermissions(
            PermissionRequestBuilder().apply {
                requestCode = 55090
                addPermission(Permission.RECORD_AUDIO)
                addPermission(Permission.CAMERA)
            }
        )
            .build()

    private val audioPermissionRequest: PermissionRequest =
        addOptionalPermissions(
            PermissionRequestBuilder().apply {
                requestCode = 55091
                addPermission(Permission.RECORD_AUDIO)
            }
        )
            .build()

    /**
     * Not passed through addOptionalPermissions, so it never includes phone-state or Bluetooth.
     */
    val cameraPermissionRequest: PermissionRequest =
        PermissionRequestBuilder().apply {
            requestCode = 55092
            addPermission(Permission.CAMERA)
        }
            .build()

    private var pendingCallParams: CallParams? = null
    private var rationaleShown: Boolean = false

    fun hasPermissions(callType: CallType): Boolean =
        permissionManager.c(if (callType == CallType.AUDIO) audioPermissionRequest else callPermissionRequest)

    /**
     * Checks blocked permissions in priority order: camera (alone or with the microphone), then
     * microphone, then phone state, then Bluetooth only under the Android 12 condition. Example:
     * blocked {RECORD_AUDIO, READ_PHONE_STATE} yields the record-audio text. Returns 0 when
     * nothing matches.
     */
    fun getBlockedMessageRes(result: PermissionRequestResult): Int {
        return when {
            result.blockedPermissions().contains(Permission.CAMERA) && result.blockedPermissions().contains(Permission.RECORD_AUDIO) ||
            result.blockedPermissions().contains(Permission.CAMERA) ->
                R.string.messaging_blocked_camera_and_record_audio_permissions_call_text
            result.blockedPermissions().contains(Permission.RECORD_AUDIO) ->
                R.string.messaging_blocked_record_audio_permission_call_text
            result.blockedPermissions().contains(Permission.READ_PHONE_STATE) ->
                R.string.messaging_blocked_read_phone_state_permission_call_text
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                activity.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.S &&
                result.blockedPermissions().contains(Permission.BLUETOOTH_CONNECT) ->
                R.string.messaging_blocked_bluetooth_permission_call_text
            else ->
                0
        }
    }

    /**
     * Stores the params before issuing the request so the asynchronous result can start this exact
     * call; a second request before the result replaces the stored params.
     */
    fun requestCallPermissions(callParams: CallParams) {
        pendingCallParams = callParams
        permissionManager.g(
            if (callParams.callType == CallType.AUDIO) audioPermissionRequest else callPermissionRequest
        )
    }

    /**
     * Mutates and returns the same builder so it can be chained into build(). Both conditions must
     * hold: the device runs Android 12+ and the app targets 12+.
     */
    fun addOptionalPermissions(builder: PermissionRequestBuilder): PermissionRequestBuilder {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            activity.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.S
        ) {
            builder.addPermission(Permission.READ_PHONE_STATE)
            builder.addPermission(Permission.BLUETOOTH_CONNECT)
        }
        return builder
    }

    /**
     * Granted starts the stored call, or reports an error if none was stored. Blocked shows the
     * settings dialog. Any other outcome (denied but not blocked) counts as rejection.
     */
    private fun handleCallPermissionsResult(permissionResult: PermissionRequestResult) {
        when {
            permissionResult.isGranted() ->
                pendingCallParams?.let {
                    callback.startCall(it)
                } ?: ErrorLogger.reportError("Not implemented")
            // Cancel and back-dismiss both report rejection, while the settings button only opens
            // settings. rationaleShown is true while the dialog is up and is reset on dismiss.
            permissionResult.isBlocked() ->
                AlertDialog.Builder(activity, R.style.Messaging_AlertDialog)
                    .setMessage(getBlockedMessageRes(permissionResult))
                    .setPositiveButton(R.string.button_settings) { _, _ -> openAppSettings() }
                    .setNegativeButton(R.string.button_cancel) { _, _ -> callback.onPermissionsRejected() }
                    .setOnCancelListener { callback.onPermissionsRejected() }
                    .setOnDismissListener { rationaleShown = false }
                    .also {
                        rationaleShown = true
                    }
                    .show()
            else ->
                callback.onPermissionsRejected()
        }
    }

    /**
     * Opens the system details screen for this package; FLAG_ACTIVITY_NEW_TASK starts it as a new
     * task.
     */
    fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", activity.packageName, null)
        intent.data = uri
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(intent)
    }

    /**
     * Unlike the call handler, a plain denial does nothing, and cancelling the dialog reports
     * nothing; only a grant reaches the callback.
     */
    private fun handleEnableCameraPermissionResult(permissionResult: PermissionRequestResult) {
        when {
            permissionResult.isGranted() -> callback.onCameraPermissionGranted()
            permissionResult.isBlocked() ->
                AlertDialog.Builder(activity, R.style.Messaging_AlertDialog)
                    .setMessage(getBlockedMessageRes(permissionResult))
                    .setPositiveButton(R.string.button_settings) { _, _ -> openAppSettings() }
                    .setNegativeButton(R.string.button_cancel, null)
                    .show()
        }
    }

    /**
     * startCall receives the same params that were passed to requestCallPermissions.
     */
    interface PermissionCallback {
        fun startCall(callParams: CallParams)
        fun onPermissionsRejected()
        fun onCameraPermissionGranted()
    }
}
