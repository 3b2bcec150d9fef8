/*
 * Implements ViewBinding by hand: the caller passes in the root and every child view, and nothing
 * is looked up here. Each argument must therefore come from the same inflated layout. The views
 * cover the result's texts, bank icon, progress, snackbar, action button and auto top-up offer.
 */
package binding

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.OperationProgressView
import com.yandex.bank.widgets.common.SnackbarView
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.widgets.common.WidgetWithButtonView
import com.yandex.bank.widgets.common.WidgetWithSwitchView

/** The views of layout/bank_sdk_transfer_result. */
class TransferResultBinding(
    private val rootView: ConstraintLayout,
    val actionButton: BankButtonView,
    val autoTopupOfferButton: WidgetWithButtonView,
    val autoTopupOfferSwitch: WidgetWithSwitchView,
    val bankIcon: ImageView,
    val progressBar: OperationProgressView,
    val toolbar: ToolbarView,
    val transferComment: TextView,
    val transferMessage: TextView,
    val transferResultSnackbar: SnackbarView,
    val transferTitle: TextView,
) : ViewBinding {
    /**
     * Narrows ViewBinding's View return type to ConstraintLayout, so callers need no cast.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
