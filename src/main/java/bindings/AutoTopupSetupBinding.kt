/*
 * Finds each view by id from the root as the object is built, so the fields are ready right after
 * construction. inflate creates that root from the layout.
 */
package bindings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import ru.yandex.mobile.gasstations.R

/** The views of layout/bank_sdk_screen_auto_topup_setup that the auto top-up setup screen changes. */
class AutoTopupSetupBinding(private val rootView: LinearLayout) : ViewBinding {
    val title: TextView = rootView.findViewById(R.id.autoTopupTitle)
    val type: TextView = rootView.findViewById(R.id.autoTopupType)
    val amountTitle: TextView = rootView.findViewById(R.id.autoTopupAmountTitle)
    /**
     * The amount and the threshold each have a title, an input and a separate error text, so each
     * input can show its own error.
     */
    val amount: EditText = rootView.findViewById(R.id.autoTopupAmount)
    val amountError: TextView = rootView.findViewById(R.id.autoTopupAmountError)
    val thresholdTitle: TextView = rootView.findViewById(R.id.autoTopupThresholdTitle)
    val threshold: EditText = rootView.findViewById(R.id.autoTopupThreshold)
    val thresholdError: TextView = rootView.findViewById(R.id.autoTopupThresholdError)
    val paymentMethod: TextView = rootView.findViewById(R.id.autoTopupPaymentMethod)
    /**
     * A load error is kept apart from the two field errors.
     */
    val loadError: TextView = rootView.findViewById(R.id.autoTopupLoadError)
    val save: Button = rootView.findViewById(R.id.autoTopupSave)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Inflates with attachToRoot false: container only supplies layout params, and the caller
         * attaches the root. The cast throws ClassCastException unless the layout's root is a
         * LinearLayout.
         */
        fun inflate(inflater: LayoutInflater, container: ViewGroup?) =
            AutoTopupSetupBinding(inflater.inflate(R.layout.bank_sdk_screen_auto_topup_setup, container, false) as LinearLayout)
    }
}
