package textformat

/** Shortens a text for a view to its first lines. */
class TextFormatter(private val config: TextFormatterFactory.Config) {
    fun format(text: String, maxLines: Int): CharSequence = text.lines().take(maxLines).joinToString("\n")
}
