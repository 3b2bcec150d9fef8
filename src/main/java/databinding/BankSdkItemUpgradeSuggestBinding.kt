package databinding

import android.widget.TextView
import androidx.viewbinding.ViewBinding

/** layout/bank_sdk_item_upgrade_suggest: a found number, whose text view is the row. */
internal class BankSdkItemUpgradeSuggestBinding(private val rootView: TextView, val text: TextView) : ViewBinding {
    override fun getRoot() = rootView
}
