package display

import android.graphics.drawable.Drawable

/** A user as shown: their name, and their avatar where there is one. */
class DisplayUserData(val displayName: String, val avatarDrawable: Drawable?)

/** Told a shown user's name and avatar each time they change. */
fun interface DisplayUserObserver {
    fun onDisplayUserChanged(userViewModel: DisplayUserData)
}
