package contacts

import android.Manifest
import android.content.SharedPreferences
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import contextutils.PermissionChecker

/** Hears the answer to the contacts permission request. */
interface ContactsPermissionCallback {
    fun onContactsPermissionResult(granted: Boolean)
}

/** Asks for the contacts permission for [fragment]; a refusal is kept in [preferences] so that it is not asked again unasked. */
class ContactsPermissionManager(
    fragment: Fragment,
    private val checker: PermissionChecker,
    private val preferences: SharedPreferences,
) {
    private var callback: ContactsPermissionCallback? = null

    private val launcher = fragment.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (!granted) preferences.edit().putBoolean(DISALLOWED_KEY, true).apply()
        callback?.onContactsPermissionResult(granted)
    }

    fun isPermissionGranted() = checker.isGranted(Manifest.permission.READ_CONTACTS)

    fun setCallback(callback: ContactsPermissionCallback?) {
        this.callback = callback
    }

    /** [byUser]: the user asked (tapped the contacts row), so a refusal kept before does not stop the request. */
    fun requestAccess(byUser: Boolean) {
        if (byUser || !preferences.getBoolean(DISALLOWED_KEY, false)) launcher.launch(Manifest.permission.READ_CONTACTS)
    }

    private companion object {
        const val DISALLOWED_KEY = "phone_permission_was_disallowed"
    }
}

fun createContactsPermissionManager(fragment: Fragment, checker: PermissionChecker, preferences: SharedPreferences) =
    ContactsPermissionManager(fragment, checker, preferences)
