package transitions

import eo.SideEffect

/** A screen that handles its view model's side effects itself. */
interface SideEffectHandler {
    fun handleSideEffect(sideEffect: SideEffect)
}
