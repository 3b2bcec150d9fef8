package sideeffects

/** The transfer screens' side effects: the SDK's one side-effect type. */
typealias SideEffect = com.yandex.bank.core.mvp.SideEffect

/** A screen that handles its view model's side effects. */
interface SideEffectConsumer {
    fun consumeSideEffect(sideEffect: SideEffect)
}
