package screenstate

/** What a screen keeps while it stays in its navigation stack, under the name the screens' hook takes. */
typealias ScreenState = screens.ViewState
