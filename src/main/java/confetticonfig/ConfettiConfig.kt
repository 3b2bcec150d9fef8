package confetticonfig

/** How confetti particles start: their horizontal and vertical speed ranges and how far above the top edge. */
internal data class ConfettiConfig(val horizontalSpeed: IntRange, val verticalSpeed: IntRange, val startOffset: Int)
