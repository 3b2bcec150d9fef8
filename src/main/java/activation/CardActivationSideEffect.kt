package activation

import com.yandex.bank.core.mvp.SideEffect

internal sealed interface CardActivationSideEffect : SideEffect {
    /** The status line shakes: the input was refused. */
    object StatusWiggle : CardActivationSideEffect
}
