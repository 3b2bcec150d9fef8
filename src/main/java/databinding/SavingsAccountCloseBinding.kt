package databinding

import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.BankButtonView

/** The views of layout/bank_sdk_savings_account_close. */
class SavingsAccountCloseBinding(
    private val rootView: LinearLayout,
    val title: TextView,
    val subtitle: TextView,
    val primaryButton: BankButtonView,
    val secondaryButton: BankButtonView
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}
