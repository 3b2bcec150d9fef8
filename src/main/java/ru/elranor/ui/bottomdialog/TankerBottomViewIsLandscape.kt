/*
 * Answers whether the bottom view's resources set tanker_is_landscape to true, checked on each
 * call.
 */
package ru.elranor.ui.bottomdialog

import ru.yandex.mobile.gasstations.R

internal class TankerBottomViewIsLandscape(private val bottomView: TankerBottomView) : () -> Boolean {
    override fun invoke(): Boolean {
        return bottomView.resources.getBoolean(R.bool.tanker_is_landscape)
    }
}
