/*
 * Inflates the transfer amount screen and binds every view it needs to type an amount on the
 * number keyboard, add a comment and page through stadium buttons with an indicator. Only inflate
 * finds the views itself; the constructor takes them ready-made, and the class is visible only
 * within its module.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.yandex.bank.feature.transfer.internal.screens.amount.presentation.views.buttons.StadiumButtonsIndicator
import com.yandex.bank.widgets.common.keyboard.NumberKeyboardView
import ru.yandex.mobile.gasstations.R

/** The views of layout/bank_sdk_transfer_amount_input. */
internal class TransferAmountInputBinding(
    private val rootView: ConstraintLayout,
    val transferAmountToolbar: Toolbar,
    val transferAmountInput: EditText,
    val transferInputAmountCurrency: TextView,
    val transferAmountFee: TextView,
    val tooltipAnchor: View,
    val transferAmountAddComment: EditText,
    val transferAmountStadiumButtons: ViewPager2,
    val transferAmountButtonsIndicator: StadiumButtonsIndicator,
    val keyboard: NumberKeyboardView,
) : ViewBinding {
    /**
     * The return type is inferred as ConstraintLayout, narrowing ViewBinding's View for callers.
     */
    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): TransferAmountInputBinding {
            // Inflated with false so the returned view is the layout root for the cast; a possibly
            // null parent only lends layout params.
            val root = inflater.inflate(R.layout.bank_sdk_transfer_amount_input, parent, false) as ConstraintLayout
            // A null parent leaves the view detached even when attach is true.
            if (attach) parent?.addView(root)
            return TransferAmountInputBinding(
                root, root.findViewById(R.id.transferAmountToolbar), root.findViewById(R.id.transferAmountInput),
                root.findViewById(R.id.transferInputAmountCurrency), root.findViewById(R.id.transferAmountFee),
                root.findViewById(R.id.tooltipAnchor), root.findViewById(R.id.transferAmountAddComment),
                root.findViewById(R.id.transferAmountStadiumButtons), root.findViewById(R.id.transferAmountButtonsIndicator),
                root.findViewById(R.id.keyboard)
            )
        }
    }
}
