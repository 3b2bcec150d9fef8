package clipboard

import android.content.ClipData
import android.content.ClipboardManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import ru.yandex.mobile.gasstations.R

/** Puts text on the system clipboard. */
class ClipboardController(private val context: Context) {
    /** Copies [text] under [label]; false when the device has no clipboard. */
    fun copy(label: String, text: CharSequence): Boolean {
        val clipboard = context.getSystemService(ClipboardManager::class.java) ?: return false
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
        return true
    }

    /** Copies a chat's invite [link], labelled with the chat's name, and says it is copied. */
    fun copyInviteLink(activity: Activity, chatName: String?, link: String) {
        if (copy(chatName.orEmpty(), link)) Toast.makeText(activity, R.string.messaging_invite_link_copied, Toast.LENGTH_SHORT).show()
    }

    /** Offers [text] to the apps that share text, under [title]. */
    fun shareText(activity: Activity, title: String, text: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(send, title))
    }
}
