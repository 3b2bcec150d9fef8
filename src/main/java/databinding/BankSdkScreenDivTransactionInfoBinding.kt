/*
 * Holds the DivKit transaction info screen's views: the content view, an error view and an
 * operation progress view, under a ConstraintLayout root.
 */
package databinding

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.yandex.bank.core.divkit.ui.BankDivView
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.OperationProgressView

/** The views of layout/bank_sdk_screen_div_transaction_info. */
class BankSdkScreenDivTransactionInfoBinding(
    private val rootView: ConstraintLayout,
    val divView: BankDivView,
    val errorView: ErrorView,
    val progress: OperationProgressView
) : ViewBinding {
    /**
     * Returns the root as given, typed as ConstraintLayout.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
