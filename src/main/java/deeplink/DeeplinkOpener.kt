package deeplink

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens links in other apps (route apps for a station): a link opens when some app takes it. */
class DeeplinkOpener(private val context: Context) {

    private fun intent(deeplink: String, packageName: String?) =
        Intent(Intent.ACTION_VIEW, Uri.parse(deeplink))
            .apply { packageName?.takeIf { it.isNotBlank() }?.let(::setPackage) }
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    /** Whether an app ([packageName]'s, when given) takes [deeplink]. */
    fun canOpen(deeplink: String?, packageName: String?): Boolean {
        deeplink?.takeIf { it.isNotBlank() } ?: return false
        return intent(deeplink, packageName).resolveActivity(context.packageManager) != null
    }

    /** Opens [deeplink] in [packageName]'s app, or in any app that takes it; false when none does. */
    fun open(deeplink: String?, signature: String?, packageName: String?): Boolean {
        deeplink?.takeIf { it.isNotBlank() } ?: return false
        return try {
            context.startActivity(intent(deeplink, packageName))
            true
        } catch (e: ActivityNotFoundException) {
            !packageName.isNullOrBlank() && open(deeplink, signature, null)
        }
    }
}
