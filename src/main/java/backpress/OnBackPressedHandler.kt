package backpress

/** A screen that handles the back press itself: the SDK navigation's handler. */
typealias OnBackPressedHandler = fo.BackPressHandler
