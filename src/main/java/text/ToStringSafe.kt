package text

/** The text for a log line, "null" where there is none. */
fun CharSequence?.toStringSafe(): String = this?.toString() ?: "null"
