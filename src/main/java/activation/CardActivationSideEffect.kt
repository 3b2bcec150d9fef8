package activation

import eo.SideEffect

internal sealed interface CardActivationSideEffect : SideEffect {
    /** The status line shakes: the input was refused. */
    object StatusWiggle : CardActivationSideEffect
}
