/*
 * Holds views the caller has already found: the bottom button, progress, message and description
 * texts, and toolbar. No inflate or lookup happens here.
 */
package bindings

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.OperationProgressView
import com.yandex.bank.widgets.common.ToolbarView

/**
 * The views of layout/bank_sdk_screen_card_issue that the card-issue screen changes.
 */
class CardIssueBinding(
    private val rootView: ConstraintLayout,
    val buttonBottom: BankButtonView,
    val progress: OperationProgressView,
    val textDescription: TextView,
    val textMessage: TextView,
    val toolbarView: ToolbarView
) : ViewBinding {
    /**
     * Narrows the root's type to ConstraintLayout for callers.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
