/*
 * Holds the savings account screen's root FrameLayout with its title, balance and goal texts, two
 * buttons, the widgets list and the error view; the caller supplies every view, as nothing here
 * inflates.
 */
package databinding

import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.ErrorView

/** The views of layout/bank_sdk_savings_account. */
class SavingsAccountBinding(
    private val rootView: FrameLayout,
    val title: TextView,
    val balance: TextView,
    val goal: TextView,
    val primaryButton: BankButtonView,
    val secondaryButton: BankButtonView,
    val widgets: RecyclerView,
    val errorView: ErrorView,
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
