package transitions

import com.yandex.bank.core.mvp.SideEffect

/** A screen that handles its view model's side effects itself. */
interface SideEffectHandler {
    fun handleSideEffect(sideEffect: SideEffect)
}
