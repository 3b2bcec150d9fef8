/*
 * Pairs Android's background attribute with a callback that loads the given resource id as a
 * drawable through AppCompatResources and sets it as the view's background.
 */
package ru.elranor.ui.uimode.utils

import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.ViewCompat
import uimodecore.UiModeResource

class BackgroundUiModeResource(view: View) :
    UiModeResource(
        BACKGROUND_ATTR,
        fun (value: Int) {
            ViewCompat.setBackground(view, AppCompatResources.getDrawable(view.context, value))
        }
    ) {

    private companion object {
        private val BACKGROUND_ATTR = android.R.attr.background
    }
}
