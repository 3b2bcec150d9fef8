package format

/** A screen text as it goes into the log: quoted, so that empty and missing texts show. */
fun CharSequence?.toLogString(): String = if (this == null) "null" else "\"$this\""

/** [text] as it goes into the log (see toLogString). */
fun formatForLog(text: CharSequence?): String = text.toLogString()
