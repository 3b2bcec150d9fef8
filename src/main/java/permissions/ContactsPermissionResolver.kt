/*
 * Checks whether READ_CONTACTS is granted, and asks for it only while started and once a callback
 * was given. The system's answer comes back to the activity under the callback's request code.
 */
package permissions

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.messaging.contacts.PermissionState
import com.yandex.messaging.ui.sharing.PermissionRequestCallback

/** Whether the messenger may read the phone's contacts, and, while started, the request for it. */
class ContactsPermissionResolver(private val permissionManager: PermissionManager) {
    private var callback: PermissionRequestCallback? = null
    private var started = false

    /**
     * Any state other than granted, including a permission never asked for, counts as Denied.
     */
    fun currentState(): PermissionState =
        if (ContextCompat.checkSelfPermission(permissionManager.activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            PermissionState.Granted
        } else {
            PermissionState.Denied
        }

    /** The request's answer comes back with [callback]'s request code. */
    fun observe(callback: PermissionRequestCallback) {
        this.callback = callback
    }

    fun start() {
        started = true
    }

    fun stop() {
        started = false
    }

    /**
     * Without a callback, or while stopped, the call does nothing, and the request is not kept for
     * a later start.
     */
    fun requestContacts() {
        val callback = callback ?: return
        if (started) ActivityCompat.requestPermissions(permissionManager.activity, arrayOf(Manifest.permission.READ_CONTACTS), callback.requestCode)
    }
}
