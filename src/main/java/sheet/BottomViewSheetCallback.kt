/*
 * Forwards the sheet behaviour's events to the bottom view, adding a separate collapsed notice.
 */
package sheet

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import ru.elranor.ui.bottomdialog.TankerBottomView

/** Hands the sheet's state changes and slide progress (0 hidden, 1 expanded) to [bottomView]. */
class BottomViewSheetCallback(private val bottomView: TankerBottomView) : BottomSheetBehavior.BottomSheetCallback() {

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        bottomView.onStateChanged(newState)
        // onCollapsed comes after onStateChanged for the same event.
        if (newState == BottomSheetBehavior.STATE_COLLAPSED) bottomView.onCollapsed()
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        // Clamping reports any negative offset as 0, e.g. -0.3 becomes 0.
        bottomView.onSlide(slideOffset.coerceIn(0f, 1f))
    }
}
