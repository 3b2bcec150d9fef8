/*
 * A function object taking a state value and ignoring it; invoking it does nothing.
 */
package ru.elranor.ui.bottomdialog

internal object TankerBottomViewOnStateChanged : (Int) -> Unit {
    override fun invoke(it: Int) {}
}
