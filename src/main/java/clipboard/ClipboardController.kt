package clipboard

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/** Puts text on the system clipboard. */
class ClipboardController(private val context: Context) {
    /** Copies [text] under [label]; false when the device has no clipboard. */
    fun copy(label: String, text: CharSequence): Boolean {
        val clipboard = context.getSystemService(ClipboardManager::class.java) ?: return false
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
        return true
    }
}
