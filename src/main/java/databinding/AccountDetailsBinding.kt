/*
 * Holds the account details screen's views: a toolbar, a DivKit view for the content, an error
 * view and a progress bar, under a FrameLayout root.
 */
package databinding

import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.viewbinding.ViewBinding
import com.yandex.bank.core.divkit.ui.BankDivView
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.ToolbarView

/** The views of layout/bank_sdk_screen_account_details. */
class AccountDetailsBinding(
    private val rootView: FrameLayout,
    val toolbar: ToolbarView,
    val divView: BankDivView,
    val errorView: ErrorView,
    val progress: ProgressBar
) : ViewBinding {
    /**
     * The root as passed in, typed so callers need no cast.
     */
    override fun getRoot(): FrameLayout = rootView
}
