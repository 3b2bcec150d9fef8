/*
 * Opens a link in whichever app views it.
 */
package urllauncher

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import uiconfig.UrlLauncher

/** Opens a link in the device's browser. */
class UrlLauncherImpl(private val context: Context) : UrlLauncher {
    override fun launchUrl(url: String) {
        try {
            // NEW_TASK lets a context that is not an activity start the view; with no app to
            // handle it, the link is dropped silently.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (_: ActivityNotFoundException) {
        }
    }
}
