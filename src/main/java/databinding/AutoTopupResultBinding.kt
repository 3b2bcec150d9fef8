/*
 * Holds the views of the auto top-up result screen: title and description text, a bank icon, two
 * buttons, an operation progress view and a toolbar, all under a ConstraintLayout root.
 */
package databinding

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.OperationProgressView
import com.yandex.bank.widgets.common.ToolbarView

/** The views of layout/bank_sdk_auto_topup_result. */
class AutoTopupResultBinding(
    private val rootView: ConstraintLayout,
    val autoTopupSuccessDescription: TextView,
    val autoTopupSuccessTitle: TextView,
    val bankIcon: ImageView,
    val primaryButton: BankButtonView,
    val progressBar: OperationProgressView,
    val secondaryButton: BankButtonView,
    val toolbar: ToolbarView,
) : ViewBinding {
    /**
     * Gives back the root passed to the constructor, typed as ConstraintLayout so callers need no
     * cast.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
