/*
 * Shared function object that does nothing when invoked and returns Unit.
 */
package ru.yandex.mobile.gasstations.utils

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
