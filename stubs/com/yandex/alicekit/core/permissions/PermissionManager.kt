// Stand-in for the AliceKit library's runtime permission manager (com.yandex.alicekit, not served): the
// activity whose permission requests it makes, and the listeners of those requests' results by request code (no
// screen built here hands it results: the one request, the settings' contacts sync, is off in this host).
package com.yandex.alicekit.core.permissions

import android.app.Activity
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat

class PermissionManager(val activity: Activity) {
    private val listeners = HashMap<Int, (PermissionRequestResult) -> Unit>()

    fun registerListener(requestCode: Int, listener: (PermissionRequestResult) -> Unit) {
        listeners[requestCode] = listener
    }

    fun unregister(requestCode: Int) {
        listeners.remove(requestCode)
    }

    fun request(request: PermissionRequest) =
        ActivityCompat.requestPermissions(activity, request.permissions.map { it.permissionString }.toTypedArray(), request.requestCode)

    /** Tells the user that [permission] was denied for good, so that only the system settings give it now. */
    fun showBlockedPermissionMessage(result: PermissionRequestResult, permission: Permission, @StringRes message: Int) {
        val denied = permission.permissionString in result.denied
        if (denied && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.permissionString)) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        }
    }
}

enum class Permission(val permissionString: String) {
    READ_CONTACTS(android.Manifest.permission.READ_CONTACTS),
}

class PermissionRequest(val requestCode: Int, val permissions: List<Permission>, @StringRes val explainMessageRes: Int)

class PermissionRequestResult(val granted: List<String>, val denied: List<String>)
