package browser

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens [url] in the app that shows it (a browser, a document viewer); nothing happens when none can. */
fun Context.openUrl(url: String) {
    runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}
