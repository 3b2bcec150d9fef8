package com.yandex.bank.core.permissions

import android.content.SharedPreferences
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import permission.PermissionManager

/**
 * Asks [fragment]'s user for [permission]. Each request is kept in [permissionDenyPrefs]: a permission asked once is
 * asked again only with a rationale. [resultListener] hears whether it is granted when nothing is asked.
 */
class PermissionManagerImpl(
    private val fragment: Fragment,
    private val permission: String,
    private val permissionDenyPrefs: SharedPreferences,
) : PermissionManager {

    var resultListener: ResultListener? = null

    fun interface ResultListener {
        fun onResult(granted: Boolean)
    }

    override fun requestPermission(showRationale: Boolean) {
        val granted = ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED
        if (granted || (permissionDenyPrefs.getBoolean(permission, false) && !showRationale)) {
            resultListener?.onResult(granted)
            return
        }
        permissionDenyPrefs.edit().putBoolean(permission, true).apply()
        @Suppress("DEPRECATION")
        fragment.requestPermissions(arrayOf(permission), REQUEST_CODE)
    }

    private companion object {
        const val REQUEST_CODE = 4201
    }
}
