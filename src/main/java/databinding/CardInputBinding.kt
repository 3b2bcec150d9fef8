/*
 * Binds the prebuilt card input row. It covers the number, expiry and CVN fields, the spacer views
 * between them and next to the scanner icon, and an error text. Only bind exists, so the caller
 * inflates or already owns the LinearLayout root, and this class just looks up its children by id.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.yandex.payment.sdk.ui.view.card.CardNumberInput
import com.yandex.payment.sdk.ui.view.card.CvnInput
import com.yandex.payment.sdk.ui.view.card.ExpirationDateInput
import ru.yandex.mobile.gasstations.R

/** The views of layout/paymentsdk_card_input. */
class CardInputBinding private constructor(
    private val rootView: LinearLayout,
    val paymentsdkPrebuiltCardNumberInput: CardNumberInput,
    val paymentsdkPrebuiltCardNumberToExpirationDateSpace: View,
    val paymentsdkPrebuiltExpirationDateInput: ExpirationDateInput,
    val paymentsdkPrebuiltExpirationDateToCvnSpace: View,
    val paymentsdkPrebuiltCvnInput: CvnInput,
    val paymentsdkPrebuiltCardNumberToScannerSpace: View,
    val paymentsdkPrebuiltCardScanner: ImageView,
    val paymentsdkPrebuiltErrorText: TextView,
) : ViewBinding {

    /**
     * Narrows the root to LinearLayout.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Each snake-case id with the paymentsdk_prebuilt_ prefix pairs with the camel-case
         * parameter in the same position. The three spacers are all plain View, so only the order
         * of their lookups keeps them apart. A root that is not a LinearLayout throws
         * ClassCastException.
         */
        @JvmStatic
        fun bind(root: View) = CardInputBinding(
            root as LinearLayout,
            root.findViewById(R.id.paymentsdk_prebuilt_card_number_input),
            root.findViewById(R.id.paymentsdk_prebuilt_card_number_to_expiration_date_space),
            root.findViewById(R.id.paymentsdk_prebuilt_expiration_date_input),
            root.findViewById(R.id.paymentsdk_prebuilt_expiration_date_to_cvn_space),
            root.findViewById(R.id.paymentsdk_prebuilt_cvn_input),
            root.findViewById(R.id.paymentsdk_prebuilt_card_number_to_scanner_space),
            root.findViewById(R.id.paymentsdk_prebuilt_card_scanner),
            root.findViewById(R.id.paymentsdk_prebuilt_error_text),
        )
    }
}
