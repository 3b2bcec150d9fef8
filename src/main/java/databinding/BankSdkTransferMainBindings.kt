/*
 * Gives the transfer form and its two pager pages typed access to their views. Each class's
 * companion inflate inflates its layout without attaching it and adds the root to parent only when
 * asked. It then passes the child views it finds by id to the constructor. The form's two loading
 * skeletons are wrapped in the nested Skeleton type. groupToHideOnScenarioLoading is a
 * ConstraintLayout Group, and changing a Group's visibility changes it for every view the Group
 * references.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.yandex.bank.core.transfer.utils.TransferToolbarView
import com.yandex.bank.core.transfer.utils.UnconditionalWidget
import com.yandex.bank.widgets.common.CircleButtonsListView
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.PageIndicatorView
import com.yandex.bank.widgets.common.SnackbarView
import com.yandex.bank.widgets.common.StadiumButtonView
import com.yandex.bank.widgets.common.keyboard.NumberKeyboardView
import ru.yandex.mobile.gasstations.R

/** The views of layout/bank_sdk_transfer_main, the transfer form. */
internal class BankSdkTransferMainBinding(
    private val rootView: ConstraintLayout,
    val transferMainToolbar: TransferToolbarView,
    val transferMainAmountInput: EditText,
    val transferMainAmountCurrency: TextView,
    val transferMainFee: TextView,
    val tooltipAnchor: View,
    val transferMainComment: EditText,
    val transferMainPager: ViewPager2,
    val transferMainPagerIndicators: PageIndicatorView,
    val transferMainKeyboard: NumberKeyboardView,
    val transferMainErrorView: ErrorView,
    val transferMainSnackbar: SnackbarView,
    val groupToHideOnScenarioLoading: Group,
    val transferMainSkeleton: Skeleton,
    val transferMainScenarioSkeleton: Skeleton,
) : ViewBinding {
    /**
     * The return type is inferred as ConstraintLayout, narrowing ViewBinding's View.
     */
    override fun getRoot() = rootView

    /** A skeleton shown in the form's place while it loads. */
    class Skeleton(val root: View)

    /**
     * The companion exposes inflate as the only factory. The constructor is public, though, so
     * other code may still build the binding from views it already holds.
     */
    companion object {
        /**
         * If attach is true but parent is null, the view is returned unattached, because addView
         * is reached only through a safe call.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): BankSdkTransferMainBinding {
            // Inflating with attachToRoot false returns the layout root itself, which the cast to
            // ConstraintLayout needs. A non-null parent still provides layout params.
            val root = inflater.inflate(R.layout.bank_sdk_transfer_main, parent, false) as ConstraintLayout
            if (attach) parent?.addView(root)
            // Fifteen arguments follow the constructor order, packed two or three per line.
            // transferMainAmountInput and transferMainComment are both EditText, so swapping their
            // lookups would compile and cross-wire the fields. The last two are FrameLayouts, each
            // wrapped in Skeleton with the frame as its root.
            return BankSdkTransferMainBinding(
                root, root.findViewById(R.id.transferMainToolbar), root.findViewById(R.id.transferMainAmountInput),
                root.findViewById(R.id.transferMainAmountCurrency), root.findViewById(R.id.transferMainFee),
                root.findViewById(R.id.tooltipAnchor), root.findViewById(R.id.transferMainComment),
                root.findViewById(R.id.transferMainPager), root.findViewById(R.id.transferMainPagerIndicators),
                root.findViewById(R.id.transferMainKeyboard), root.findViewById(R.id.transferMainErrorView),
                root.findViewById(R.id.transferMainSnackbar), root.findViewById(R.id.groupToHideOnScenarioLoading),
                Skeleton(root.findViewById<FrameLayout>(R.id.transferMainSkeleton)),
                Skeleton(root.findViewById<FrameLayout>(R.id.transferMainScenarioSkeleton))
            )
        }
    }
}

/** A page of the form's pager: the receivers' circle buttons. */
internal class BankSdkTransferMainButtonsListBinding(private val rootView: FrameLayout, val buttons: CircleButtonsListView) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        /**
         * Same pattern as the form: inflate unattached, then add to a non-null parent only when
         * attach is true.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): BankSdkTransferMainButtonsListBinding {
            val root = inflater.inflate(R.layout.bank_sdk_transfer_main_buttons_list, parent, false) as FrameLayout
            if (attach) parent?.addView(root)
            // Besides the FrameLayout root, this page keeps a single child reference, buttons.
            return BankSdkTransferMainButtonsListBinding(root, root.findViewById(R.id.buttons))
        }
    }
}

/** A page of the form's pager: the chosen receiver's send button, or the check's limit widget in its place. */
internal class BankSdkTransferMainStadiumButtonBinding(
    private val rootView: FrameLayout,
    val widgetView: UnconditionalWidget,
    val stadiumButton: StadiumButtonView,
) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        /**
         * The page holds both widgetView and stadiumButton as siblings under one FrameLayout root.
         * This binding sets no visibility on either, so the code that uses it must choose which
         * one shows.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): BankSdkTransferMainStadiumButtonBinding {
            val root = inflater.inflate(R.layout.bank_sdk_transfer_main_stadium_button, parent, false) as FrameLayout
            if (attach) parent?.addView(root)
            // Both children are looked up in the same root. The constructor takes them in
            // widgetView, stadiumButton order.
            return BankSdkTransferMainStadiumButtonBinding(root, root.findViewById(R.id.widgetView), root.findViewById(R.id.stadiumButton))
        }
    }
}
