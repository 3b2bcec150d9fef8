package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.SnackbarView
import com.yandex.bank.widgets.common.ToolbarView
import ru.yandex.mobile.gasstations.R

/** The views of layout/bank_sdk_screen_qr_payment_amount. */
class QrPaymentsInputBinding private constructor(
    private val rootView: LinearLayout,
    val toolbar: ToolbarView,
    val qrPaymentsSnackbar: SnackbarView,
    val qrPaymentsTitle: TextView,
    val qrPaymentsPaymentPurpose: TextView,
    val qrPaymentsAmountInput: EditText,
    val qrPaymentsInputAmountCurrency: TextView,
    val qrPaymentsHint: TextView,
    val progress: View,
    val errorDescription: TextView,
    val qrPaymentsPayButton: Button
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): QrPaymentsInputBinding {
            val root = inflater.inflate(R.layout.bank_sdk_screen_qr_payment_amount, parent, false) as LinearLayout
            return QrPaymentsInputBinding(
                root, root.findViewById(R.id.toolbar), root.findViewById(R.id.qrPaymentsSnackbar),
                root.findViewById(R.id.qrPaymentsTitle), root.findViewById(R.id.qrPaymentsPaymentPurpose),
                root.findViewById(R.id.qrPaymentsAmountInput), root.findViewById(R.id.qrPaymentsInputAmountCurrency),
                root.findViewById(R.id.qrPaymentsHint), root.findViewById(R.id.progress),
                root.findViewById(R.id.errorDescription), root.findViewById(R.id.qrPaymentsPayButton)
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
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): QrPaymentsResultBinding {
            val root = inflater.inflate(R.layout.bank_sdk_screen_qr_payment_result, parent, false) as LinearLayout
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
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): QrPaymentsSubscriptionBinding {
            val root = inflater.inflate(R.layout.bank_sdk_screen_qr_subscription, parent, false) as LinearLayout
            return QrPaymentsSubscriptionBinding(
                root, root.findViewById(R.id.toolbar), root.findViewById(R.id.qrPaymentsTitle),
                root.findViewById(R.id.qrPaymentsPaymentPurpose), root.findViewById(R.id.progress),
                root.findViewById(R.id.qrPaymentsSubscriptionMessage), root.findViewById(R.id.qrPaymentsSubscribeButton)
            )
        }
    }
}
