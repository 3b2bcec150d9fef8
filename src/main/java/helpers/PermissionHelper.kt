package helpers

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.ContactsContract
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** Runtime permissions of a screen: checked with [context], asked through [activity] while it is resumed. */
class PermissionHelper(val context: Context) {
    var activity: Activity? = null

    fun hasContactsAccess() =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED

    /** Asks for the contacts; the activity's permission result follows. */
    fun requestContacts() = activity?.let { ActivityCompat.requestPermissions(it, arrayOf(Manifest.permission.READ_CONTACTS), PICK_CONTACT) }

    /** Opens the phone's contact picker; the activity gets the picked phone's address with request code [PICK_CONTACT]. */
    fun pickContact() = activity?.startActivityForResult(Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), PICK_CONTACT)

    companion object {
        const val PICK_CONTACT = 1
    }
}
