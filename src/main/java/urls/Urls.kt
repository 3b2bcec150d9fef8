package urls

import android.net.Uri

/** A link that the in-app web screen may open: an https one. */
fun String.isHttpsScheme(): Boolean = runCatching { Uri.parse(this).scheme }.getOrNull() == "https"
