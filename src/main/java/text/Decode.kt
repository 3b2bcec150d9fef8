package text

import android.net.Uri

/** This link with its %-escapes decoded. */
fun String.decode(): String = Uri.decode(this)
