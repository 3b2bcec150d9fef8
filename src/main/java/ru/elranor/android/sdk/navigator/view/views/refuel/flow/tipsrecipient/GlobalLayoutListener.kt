package ru.elranor.android.sdk.navigator.view.views.refuel.flow.tipsrecipient

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

/**
 * Keeps the recipient dialog within the part of the window that the keyboard leaves visible: when
 * the visible frame changes, the dialog's window takes its height.
 */
internal class GlobalLayoutListener(
    private val view: View,
    private val fragment: TipsRecipientDialogFragment,
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        view.getWindowVisibleDisplayFrame(fragment.layoutRect)
        if (fragment.layoutRect.height() > 0 && fragment.layoutRect != fragment.previousLayoutRect) {
            fragment.previousLayoutRect.set(fragment.layoutRect)
            fragment.dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, fragment.layoutRect.height())
        }
    }
}
