package helpers

import android.content.Context
import android.provider.ContactsContract

/** Reads a contact that the user picked from the phone's contacts. */
class ContactsProvider(val context: Context) {

    data class Contact(val name: String?, val phone: String?)

    companion object {
        /** The columns read, in Contact's order: name, then phone number. */
        val projection = arrayOf(
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
        )
    }
}
