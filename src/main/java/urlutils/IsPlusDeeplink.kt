package urlutils

import android.net.Uri

/** Whether this link is one of the SDK's own deep links (scheme plus), rather than the host app's or a web address. */
fun String.isPlusDeeplink(): Boolean = Uri.parse(this).scheme == "plus"
