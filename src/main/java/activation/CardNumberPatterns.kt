package activation

/** A card number's look: 16 digits in groups of four. */
object CardNumberPatterns {
    /** The placeholder of a whole number; a digit stands for each place. */
    const val PATTERN = "0000 0000 0000 0000"

    /** [digits] in groups of four, separated by spaces. */
    fun format(digits: String): String = digits.chunked(4).joinToString(" ")
}
