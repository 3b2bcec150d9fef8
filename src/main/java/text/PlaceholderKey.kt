package text

/** The key that picks an avatar placeholder's colour: the same string, the same colour. */
fun String.toPlaceholderKey(): Int = hashCode()
