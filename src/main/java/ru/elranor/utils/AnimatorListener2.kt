/*
 * A no-argument function object whose invocation does nothing.
 */
package ru.elranor.utils

internal object AnimatorListener2 : () -> Unit {
    override fun invoke() = Unit
}
