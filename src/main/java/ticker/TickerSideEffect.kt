package ticker

import com.yandex.bank.core.mvp.SideEffect

/** Asks the screen to stop the balance ticker's animation. */
sealed interface TickerSideEffect : SideEffect {
    object StopTicker : TickerSideEffect
}
