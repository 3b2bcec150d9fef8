/*
 * Holds typed references to the me2me debit result screen's views under a ConstraintLayout root.
 * It has no inflate or bind factory, so whatever constructs it supplies every view, in constructor
 * order. The binding only stores them and returns the root.
 */
package databinding

import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.OperationProgressView
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.widgets.common.WidgetWithSwitchView

/** The views of layout/bank_sdk_transfer_me2me_result, which the me2me debit's result screen looks up itself. */
internal class BankSdkTransferMe2meResultBinding(
    private val rootView: ConstraintLayout,
    val me2meDebitResultAmount: TextView,
    val me2meDebitResultButton: BankButtonView,
    val me2meDebitResultDescription: TextView,
    val me2meDebitResultImage: AppCompatImageView,
    val me2meDebitResultProgress: OperationProgressView,
    val me2meDebitResultTitle: TextView,
    val me2meDebitResultToolbar: ToolbarView,
    val me2meDebitResultWidget: WidgetWithSwitchView,
) : ViewBinding {
    /**
     * Narrows the root from View to ConstraintLayout.
     */
    override fun getRoot() = rootView
}
