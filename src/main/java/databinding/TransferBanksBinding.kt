/*
 * Inflates the bank list screen of a transfer and binds its toolbar, the loadable filter input,
 * the banks list and the error view; the class is visible only within its module.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.LoadableInput
import com.yandex.bank.widgets.common.ToolbarView
import ru.yandex.mobile.gasstations.R

/** The views of layout/bank_sdk_transfer2_banks. */
internal class TransferBanksBinding(
    private val rootView: ConstraintLayout,
    val transferBanksToolbar: ToolbarView,
    val transferBanksFilterInput: LoadableInput,
    val transferBanksRecycler: RecyclerView,
    val transferBanksErrorView: ErrorView,
) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): TransferBanksBinding {
            // Inflated with false so the result is the layout root, as the ConstraintLayout cast
            // needs.
            val root = inflater.inflate(R.layout.bank_sdk_transfer2_banks, parent, false) as ConstraintLayout
            // Attaches by hand only when attach is true and the parent is non-null.
            if (attach) parent?.addView(root)
            return TransferBanksBinding(
                root, root.findViewById(R.id.transferBanksToolbar), root.findViewById(R.id.transferBanksFilterInput),
                root.findViewById(R.id.transferBanksRecycler), root.findViewById(R.id.transferBanksErrorView)
            )
        }
    }
}
