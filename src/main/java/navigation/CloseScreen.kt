package navigation

/** Closes the current screen; result is handed to its caller, if any. */
class CloseScreen(val result: Any?)
