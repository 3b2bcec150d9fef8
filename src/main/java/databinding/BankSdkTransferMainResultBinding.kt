/*
 * Holds typed references to the transfer result screen's views. It has no inflate or bind factory,
 * so the code that builds it must find each view itself and pass them in constructor order, which
 * is alphabetical after toolbar.
 */
package databinding

import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.OperationProgressView
import com.yandex.bank.widgets.common.ToolbarView

/** The views of layout/bank_sdk_transfer_main_result. */
internal class BankSdkTransferMainResultBinding(
    private val rootView: ConstraintLayout,
    val toolbar: ToolbarView,
    val transferMainResultComment: TextView,
    val transferMainResultDescription: TextView,
    val transferMainResultIcon: AppCompatImageView,
    val transferMainResultPrimaryButton: BankButtonView,
    val transferMainResultProgressBar: OperationProgressView,
    val transferMainResultTitle: TextView,
) : ViewBinding {
    override fun getRoot() = rootView
}
