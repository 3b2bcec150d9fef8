package patterns

import masks.Mask

/** Text typed through a mask: [format] lays digits into it; [text] is the last text formatted. */
interface PatternEditable {
    val text: String
    val selectionStart: Int
    val selectionEnd: Int

    /** Marks [start]..[end] of [text] selected, so the next input replaces it. */
    fun selectRange(start: Int, end: Int)

    /** [input]'s digits laid into the mask (extra digits dropped), remembered as [text]. */
    fun format(input: CharSequence): String
}

/** A card number's or CVV's mask; [isTokenizable] marks that the text may be sent as a card token. */
class CardPattern private constructor(val mask: Mask, val isTokenizable: Boolean) : PatternEditable {

    override var text: String = ""
        private set
    override var selectionStart = 0
        private set
    override var selectionEnd = 0
        private set

    override fun selectRange(start: Int, end: Int) {
        selectionStart = start.coerceIn(0, text.length)
        selectionEnd = end.coerceIn(selectionStart, text.length)
    }

    override fun format(input: CharSequence): String {
        val digits = input.filter(Char::isDigit).take(mask.digitCount)
        var used = 0
        text = buildString {
            for (slot in mask.slots) {
                if (used == digits.length) break
                when (slot) {
                    Mask.Slot.Digit -> append(digits[used++])
                    is Mask.Slot.Fixed -> append(slot.char)
                }
            }
        }
        selectRange(text.length, text.length)
        return text
    }

    companion object {
        fun create(mask: Mask, isTokenizable: Boolean) = CardPattern(mask, isTokenizable)
    }
}
