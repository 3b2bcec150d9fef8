/*
 * Builds the top-up notice screen from one bottom sheet view created in code, with no layout to
 * inflate.
 */
package databinding

import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.bottomsheet.BottomSheetDialogView

/** The top-up notice screen: one bottom sheet. */
class TopupNoticeSheetBinding(val topupNoticeBottomSheet: BottomSheetDialogView) : ViewBinding {
    override fun getRoot(): BottomSheetDialogView = topupNoticeBottomSheet

    companion object {
        /**
         * The sheet is built with the inflater's context and is itself the root, so
         * topupNoticeBottomSheet and getRoot return the same view.
         */
        fun inflate(inflater: LayoutInflater) = TopupNoticeSheetBinding(BottomSheetDialogView(inflater.context))
    }
}
