/*
 * A function object taking the slide value and ignoring it; invoking it does nothing.
 */
package ru.elranor.ui.bottomdialog

internal object TankerBottomViewOnSlide : (Float) -> Unit {
    override fun invoke(it: Float) {}
}
