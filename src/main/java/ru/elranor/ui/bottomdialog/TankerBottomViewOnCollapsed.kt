/*
 * A function object with an empty body: invoking it has no effect.
 */
package ru.elranor.ui.bottomdialog

internal object TankerBottomViewOnCollapsed : () -> Unit {
    override fun invoke() {}
}
