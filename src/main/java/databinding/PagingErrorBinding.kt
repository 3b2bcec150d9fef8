/*
 * Pairs the paging error row's root LinearLayout with its refresh button; the caller supplies
 * both, as no inflate is defined here.
 */
package databinding

import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.BankButtonView

/** The views of layout/bank_sdk_item_dashboard_paging_error (made by PagingErrorViewHolderFactory). */
class PagingErrorBinding(private val rootView: LinearLayout, val refreshButton: BankButtonView) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}
