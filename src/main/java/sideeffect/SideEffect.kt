package sideeffect

typealias SideEffect = eo.SideEffect
