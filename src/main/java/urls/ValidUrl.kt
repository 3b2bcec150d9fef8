package urls

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** True for a whole web link (http or https with a host), false for a server path such as "/refueller/register". */
fun String.isValidUrl(): Boolean = toHttpUrlOrNull() != null
