package params

/** How the wallet shows: inside a dialog (no toolbar), with an error banner first, with the plus row. */
data class ScreenParams(
    val isDialog: Boolean = false,
    val showError: Boolean = false,
    val showPlus: Boolean = false,
)
