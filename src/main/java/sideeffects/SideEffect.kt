package sideeffects

/** The transfer screens' side effects: the SDK's one side-effect type. */
typealias SideEffect = eo.SideEffect
