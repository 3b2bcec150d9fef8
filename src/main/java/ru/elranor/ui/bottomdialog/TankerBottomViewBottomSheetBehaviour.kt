/*
 * Supplies, when invoked, a new LockedBottomSheetBehavior configured for the bottom view. Each
 * call wires a BottomViewSheetCallback that reports sheet events back to that view.
 */
package ru.elranor.ui.bottomdialog

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import ru.elranor.ui.LockedBottomSheetBehavior
import sheet.BottomViewSheetCallback

// Builds the sheet behavior used by the bottom view.
internal class TankerBottomViewBottomSheetBehaviour(
    private val bottomView: TankerBottomView,
) : () -> BottomSheetBehavior<*> {

    /**
     * It starts hidden with zero peek height and skipCollapsed set, so the sheet moves between
     * hidden and expanded.
     */
    override fun invoke() = LockedBottomSheetBehavior<View>(bottomView.context, null).apply {
        state = BottomSheetBehavior.STATE_HIDDEN
        peekHeight = 0
        isHideable = true
        isFitToContents = true
        skipCollapsed = true
        addBottomSheetCallback(BottomViewSheetCallback(bottomView))
    }
}
