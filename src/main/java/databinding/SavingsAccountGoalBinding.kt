/*
 * Holds the savings goal form's views: title and subtitle, an amount field and a date field each
 * with its own error text, and the primary button, all supplied by the caller.
 */
package databinding

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.BankButtonView

/** The views of layout/bank_sdk_savings_account_goal. */
class SavingsAccountGoalBinding(
    private val rootView: LinearLayout,
    val title: TextView,
    val subtitle: TextView,
    val amountInput: EditText,
    val amountError: TextView,
    val dateInput: EditText,
    val dateError: TextView,
    val primaryButton: BankButtonView
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}
