package badgeview

/** What the badge shows: an amount (with the glyph) or a text. */
sealed class BadgeDisplayData {
    abstract val isEnabled: Boolean

    data class Amount(val amount: Double, override val isEnabled: Boolean) : BadgeDisplayData()

    data class Text(val text: String, override val isEnabled: Boolean) : BadgeDisplayData()
}
