package links

import android.content.Context
import android.content.Intent
import android.net.Uri
import intents.isResolved

/** Finds what opens a link on this device. */
class LinkHandler(private val context: Context) {

    /** The intent that opens [link], or [fallbackUrl] when nothing opens the link; null when neither can be opened. */
    fun handleLink(link: String?, fallbackUrl: String?): Intent? =
        listOfNotNull(link, fallbackUrl).filter { it.isNotBlank() }
            .map { Intent(Intent.ACTION_VIEW, Uri.parse(it)) }
            .firstOrNull { it.isResolved(context) }
}
