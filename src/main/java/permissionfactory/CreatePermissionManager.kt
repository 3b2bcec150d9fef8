/*
 * Builds the bank core's PermissionManager for one permission of a fragment, backed by the given
 * preferences.
 */
package permissionfactory

import android.content.SharedPreferences
import androidx.fragment.app.Fragment
import com.yandex.bank.core.permissions.PermissionManagerImpl
import permission.PermissionManager

fun createPermissionManager(fragment: Fragment, permission: String, permissionDenyPrefs: SharedPreferences): PermissionManager =
    PermissionManagerImpl(fragment, permission, permissionDenyPrefs)
