package strings

/** Blank, or the word "null" that a server wrote for a missing text. */
fun String.isBlankOrIsNullText(): Boolean = isBlank() || this == "null"
