package ticker

import eo.SideEffect

/** Asks the screen to stop the balance ticker's animation. */
sealed interface TickerSideEffect : SideEffect {
    object StopTicker : TickerSideEffect
}
