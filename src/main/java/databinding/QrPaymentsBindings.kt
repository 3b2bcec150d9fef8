/*
 * Binds the views of the QR payment screens, namely amount input, result and subscription offer,
 * plus the views of a cashback block. Each screen binding's inflate inflates its layout detached,
 * casts the root to the layout's root type, looks up every child by id and hands them to a private
 * constructor, so inflate is the only way to build one. Only the amount binding can attach its
 * root to the parent, and it wraps its progress view in a Loading holder. The cashback binding
 * takes views its caller found.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.yandex.bank.core.transfer.utils.TransferToolbarView
import com.yandex.bank.core.transfer.utils.UnconditionalWidget
import com.yandex.bank.feature.qr.payments.internal.views.CashbackView
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.SnackbarView
import com.yandex.bank.widgets.common.StadiumButtonView
import com.yandex.bank.widgets.common.WidgetView
import com.yandex.bank.widgets.common.keyboard.NumberKeyboardView
import com.yandex.bank.widgets.common.ToolbarView
import ru.yandex.mobile.gasstations.R

/** The views of layout/bank_sdk_screen_qr_payment_amount. */
class QrPaymentsInputBinding private constructor(
    private val rootView: FrameLayout,
    val qrPaymentsAmountToolbar: TransferToolbarView,
    val qrPaymentsPaymentPurpose: TextView,
    val qrPaymentsAmountInput: EditText,
    val qrPaymentsInputAmountCurrency: TextView,
    internal val qrPaymentsCashback: CashbackView,
    val qrPaymentsAmountTooltipAnchor: View,
    internal val qrPaymentsWidgetView: WidgetView,
    val qrPaymentsUnconditionalWidgetView: UnconditionalWidget,
    val qrPaymentsStadiumButton: StadiumButtonView,
    val keyboard: NumberKeyboardView,
    val loadingState: Loading,
    val errorView: ErrorView
) : ViewBinding {

    /** The loading indicator over the screen. */
    class Loading(val root: View)

    override fun getRoot(): FrameLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): QrPaymentsInputBinding {
            // Inflated with false even when attaching, so the returned view is always the layout's
            // root, which the FrameLayout cast needs; inflating with true would return the parent
            // instead.
            val root = inflater.inflate(R.layout.bank_sdk_screen_qr_payment_amount, parent, false) as FrameLayout
            // Attaching is done by hand afterwards; a null parent means nothing is attached even
            // when attachToParent is true.
            if (attachToParent) parent?.addView(root)
            // Each id must be present in the layout, since every field is non-null; the progress
            // view becomes the root of the Loading holder.
            return QrPaymentsInputBinding(
                root, root.findViewById(R.id.qrPaymentsAmountToolbar), root.findViewById(R.id.qrPaymentsPaymentPurpose),
                root.findViewById(R.id.qrPaymentsAmountInput), root.findViewById(R.id.qrPaymentsInputAmountCurrency),
                root.findViewById(R.id.qrPaymentsCashback), root.findViewById(R.id.qrPaymentsAmountTooltipAnchor),
                root.findViewById(R.id.qrPaymentsWidgetView), root.findViewById(R.id.qrPaymentsUnconditionalWidgetView),
                root.findViewById(R.id.qrPaymentsStadiumButton), root.findViewById(R.id.keyboard),
                Loading(root.findViewById(R.id.progress)), root.findViewById(R.id.errorView)
            )
        }
    }
}

/** The views of layout/bank_sdk_screen_qr_payment_result. */
class QrPaymentsResultBinding private constructor(
    private val rootView: LinearLayout,
    val toolbar: ToolbarView,
    val qrPaymentsSnackbar: SnackbarView,
    val progress: View,
    val qrPaymentsResultAmount: TextView,
    val qrPaymentsResultTitle: TextView,
    val qrPaymentsResultSubtitle: TextView,
    val qrPaymentsDoneButton: Button
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Never attaches, so the caller must add the returned root to a container; the parent,
         * possibly null, only supplies layout params.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): QrPaymentsResultBinding {
            // The cast requires the layout's root to be a LinearLayout.
            val root = inflater.inflate(R.layout.bank_sdk_screen_qr_payment_result, parent, false) as LinearLayout
            // Every lookup runs on the inflated root, so only views inside this layout are bound.
            return QrPaymentsResultBinding(
                root, root.findViewById(R.id.toolbar), root.findViewById(R.id.qrPaymentsSnackbar), root.findViewById(R.id.progress),
                root.findViewById(R.id.qrPaymentsResultAmount), root.findViewById(R.id.qrPaymentsResultTitle),
                root.findViewById(R.id.qrPaymentsResultSubtitle), root.findViewById(R.id.qrPaymentsDoneButton)
            )
        }
    }
}

/** The views of layout/bank_sdk_screen_qr_subscription. */
class QrPaymentsSubscriptionBinding private constructor(
    private val rootView: LinearLayout,
    val toolbar: ToolbarView,
    val qrPaymentsTitle: TextView,
    val qrPaymentsPaymentPurpose: TextView,
    val progress: View,
    val qrPaymentsSubscriptionMessage: TextView,
    val qrPaymentsSubscribeButton: Button
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Same pattern as the result screen: detached inflate, the parent only lending layout
         * params, and no attaching here.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): QrPaymentsSubscriptionBinding {
            // The cast requires the layout's root to be a LinearLayout.
            val root = inflater.inflate(R.layout.bank_sdk_screen_qr_subscription, parent, false) as LinearLayout
            return QrPaymentsSubscriptionBinding(
                root, root.findViewById(R.id.toolbar), root.findViewById(R.id.qrPaymentsTitle),
                root.findViewById(R.id.qrPaymentsPaymentPurpose), root.findViewById(R.id.progress),
                root.findViewById(R.id.qrPaymentsSubscriptionMessage), root.findViewById(R.id.qrPaymentsSubscribeButton)
            )
        }
    }
}

/** The views of layout/bank_sdk_cashback_view, inflated into a CashbackView ([root]). */
class FeedListEmptyBinding(
    private val rootView: LinearLayout,
    val cashbackViewImage: ImageView,
    val cashbackViewTitle: TextView,
    val cashbackViewSubtitle: TextView,
    @Suppress("unused") private val flags: Int
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}
