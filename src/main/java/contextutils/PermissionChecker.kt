/*
 * A one-method permission check, and a factory that answers it for one captured context through
 * ContextCompat.
 */
package contextutils

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** Tells whether the app holds a permission. */
fun interface PermissionChecker {
    fun isGranted(permission: String): Boolean
}

fun permissionChecker(context: Context) = PermissionChecker {
    // Any result other than PERMISSION_GRANTED, such as PERMISSION_DENIED, counts as not granted.
    ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
}
