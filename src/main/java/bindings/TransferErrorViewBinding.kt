/*
 * Holds the retry button and error text of the transfer error view; it has no inflate of its own,
 * so whoever creates those views builds it.
 */
package bindings

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.BankButtonView

/** The views of layout/bank_sdk_transfer_error_view_layout inside its error view. */
class TransferErrorViewBinding(private val rootView: ConstraintLayout, val buttonRetry: BankButtonView, val errorText: TextView) : ViewBinding {
    override fun getRoot() = rootView
}
