/*
 * Binds the views of the payment card-binding fragment. The private constructor leaves inflate as
 * the only way to create it. inflate neither takes nor honours an attach flag, so the caller must
 * add the root to a container. The resource ids carry a paymentsdk_ prefix and use snake case,
 * which the property names drop, so each lookup is paired with its parameter only by position.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.yandex.payment.sdk.ui.view.HeaderView
import com.yandex.payment.sdk.ui.view.ProgressResultView
import com.yandex.payment.sdk.ui.view.card.CardInputView
import ru.yandex.mobile.gasstations.R

/** The views of layout/paymentsdk_fragment_bind_card. */
class BindCardBinding private constructor(
    private val rootView: LinearLayout,
    val headerView: HeaderView,
    val progressResultView: ProgressResultView,
    val scrollView: ScrollView,
    val paymethodBackButton: Button,
    val paymethodTitle: TextView,
    val personalInfoBackButton: Button,
    val personalInfoTitle: TextView,
    val personalInfoView: View,
    val cardInputView: CardInputView,
    val saveCheckbox: CheckBox,
) : ViewBinding {

    /**
     * Narrows the root to LinearLayout.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): BindCardBinding {
            // attachToRoot is false, so a non-null parent only supplies layout params and the
            // inflater returns the layout root for the cast below.
            val root = inflater.inflate(R.layout.paymentsdk_fragment_bind_card, parent, false)
            // paymethodBackButton and personalInfoBackButton are both Button, and the two titles
            // are both TextView. Reordering these lookups would compile yet cross-wire them.
            return BindCardBinding(
                root as LinearLayout,
                root.findViewById(R.id.paymentsdk_header_view),
                root.findViewById(R.id.paymentsdk_progress_result_view),
                root.findViewById(R.id.paymentsdk_scroll_view),
                root.findViewById(R.id.paymentsdk_paymethod_back_button),
                root.findViewById(R.id.paymentsdk_paymethod_title),
                root.findViewById(R.id.paymentsdk_personal_info_back_button),
                root.findViewById(R.id.paymentsdk_personal_info_title),
                root.findViewById(R.id.paymentsdk_personal_info_view),
                root.findViewById(R.id.paymentsdk_card_input),
                root.findViewById(R.id.paymentsdk_save_checkbox),
            )
        }
    }
}
