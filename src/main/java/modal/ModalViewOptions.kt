package modal

/** How a modal web view looks: corners and shadow as fractions, its height, and whether it may be closed. */
data class ModalViewOptions(
    val cornerRadius: Float,
    val shadowRadius: Float,
    val height: ModalViewHeight?,
    val shadowAlpha: Float?,
    val disableClose: Boolean?,
)
