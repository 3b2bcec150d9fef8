/*
 * Runs the given callback once, synchronously, and returns Unit.
 */
package com.yandex.passport.internal.ui.sloth.menu

internal fun zeroPageButtonCallback(buttonCallback: () -> Unit): Unit {
    buttonCallback()
}
