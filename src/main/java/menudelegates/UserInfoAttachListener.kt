package menudelegates

import android.view.View
import android.view.ViewGroup

/** Before the list draws, the user info header gets the list's full width. */
class UserInfoAttachListener(
    private val parent: ViewGroup,
    private val view: View,
    @Suppress("unused") private val list: ViewGroup
) : Runnable {
    override fun run() {
        view.minimumWidth = parent.width
    }
}
