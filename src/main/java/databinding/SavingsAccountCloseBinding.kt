/*
 * Inflates the savings account close layout and binds its title, subtitle and two buttons; the
 * root is never attached to the parent here.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.BankButtonView
import ru.yandex.mobile.gasstations.R

/** The views of layout/bank_sdk_savings_account_close. */
class SavingsAccountCloseBinding(
    private val rootView: LinearLayout,
    val title: TextView,
    val subtitle: TextView,
    val primaryButton: BankButtonView,
    val secondaryButton: BankButtonView
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): SavingsAccountCloseBinding {
            // False keeps the view detached; a possibly null parent only lends layout params, and
            // the cast needs a LinearLayout root.
            val root = inflater.inflate(R.layout.bank_sdk_savings_account_close, parent, false) as LinearLayout
            return SavingsAccountCloseBinding(
                root, root.findViewById(R.id.title), root.findViewById(R.id.subtitle),
                root.findViewById(R.id.primaryButton), root.findViewById(R.id.secondaryButton)
            )
        }
    }
}
