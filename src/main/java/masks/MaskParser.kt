package masks

/** A mask's places: a digit slot or a fixed character. */
data class Mask(val slots: List<Slot>) {
    sealed interface Slot {
        object Digit : Slot
        data class Fixed(val char: Char) : Slot
    }

    val digitCount: Int get() = slots.count { it == Slot.Digit }
}

/** Reads a mask where '#' is a digit slot and any other character is fixed. */
class MaskParser {
    fun parse(mask: String): Mask = Mask(mask.map { if (it == '#') Mask.Slot.Digit else Mask.Slot.Fixed(it) })
}
