/*
 * Gives this package the core MVP side-effect type under its own name.
 */
package sideeffect

typealias SideEffect = com.yandex.bank.core.mvp.SideEffect
