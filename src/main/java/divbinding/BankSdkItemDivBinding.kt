/*
 * Binds the div row layout, whose root view is itself the div view, so the binding holds just that
 * view and returns it as root.
 */
package divbinding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.yandex.bank.core.divkit.ui.BankDivView
import ru.yandex.mobile.gasstations.R

/** The views of layout/bank_sdk_item_div: a row that shows one div. */
class BankSdkItemDivBinding(val divView: BankDivView) : ViewBinding {
    override fun getRoot(): BankDivView = divView

    companion object {
        /**
         * attachToRoot is false, so the parent adds the row itself.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): BankSdkItemDivBinding =
            BankSdkItemDivBinding(inflater.inflate(R.layout.bank_sdk_item_div, parent, false) as BankDivView)
    }
}
