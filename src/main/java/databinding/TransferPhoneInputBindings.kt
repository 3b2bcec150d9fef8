/*
 * Binds the transfer phone input screen, whose views the caller supplies, and a bank list row,
 * which inflates itself. The row's root is a shimmer frame holding start and end icons around a
 * title and subtitle.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.yandex.bank.feature.transfer.internal.screens.common.widgets.TransferErrorView
import com.yandex.bank.widgets.common.LoadableInput
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout
import ru.yandex.mobile.gasstations.R

/** The views of layout/bank_sdk_transfer_phone_input. */
internal class TransferPhoneInputBinding(
    private val rootView: ConstraintLayout,
    val errorView: TransferErrorView,
    val filterInput: LoadableInput,
    val recycler: RecyclerView,
    val toolbar: ToolbarView,
) : ViewBinding {
    override fun getRoot() = rootView
}

/** The views of layout/bank_sdk_bank_list_item. */
class BankListItemBinding(
    private val rootView: ShimmerFrameLayout,
    val startIcon: ImageView,
    val title: TextView,
    val subtitle: TextView,
    val endIcon: ImageView,
) : ViewBinding {
    /**
     * The inferred return type keeps ShimmerFrameLayout for callers.
     */
    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attach: Boolean): BankListItemBinding {
            // Inflated with false so the returned view is the row's root, needed for the
            // ShimmerFrameLayout cast; the non-null parent lends its layout params.
            val root = inflater.inflate(R.layout.bank_sdk_bank_list_item, parent, false) as ShimmerFrameLayout
            if (attach) parent.addView(root)
            return BankListItemBinding(root, root.findViewById(R.id.startIcon), root.findViewById(R.id.title), root.findViewById(R.id.subtitle), root.findViewById(R.id.endIcon))
        }
    }
}
