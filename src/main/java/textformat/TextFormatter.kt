package textformat

/** Shortens a text for a view to its first lines. */
class TextFormatter(private val config: TextFormatterFactory.Config) {
    /** The text as it is, to be given spans. */
    fun formatPlain(text: String) = android.text.SpannableStringBuilder(text)

    fun format(text: CharSequence): CharSequence = formatPlain(text.toString())

    fun format(text: String, maxLines: Int): CharSequence = text.lines().take(maxLines).joinToString("\n")
}
