/*
 * inflate creates the phone confirmation layout and looks up each child by an id that matches its
 * property name. It then passes the children to the constructor in declaration order.
 */
package bindings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.ToolbarView
import ru.yandex.mobile.gasstations.R

/** The views of layout/bank_sdk_screen_phone_confirmation. */
class PhoneConfirmationBinding(
    private val rootView: LinearLayout,
    val toolbar: ToolbarView,
    val phoneInput: EditText,
    val predefinedPhone: TextView,
    val phoneError: TextView,
    val agreement: TextView,
    val confirmButton: BankButtonView,
    val progress: View,
    val errorView: ErrorView
) : ViewBinding {
    /**
     * Narrows the root to LinearLayout.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): PhoneConfirmationBinding {
            // With attachToRoot false, parent only supplies layout params. The cast fails unless
            // the layout's root is a LinearLayout.
            val root = inflater.inflate(R.layout.bank_sdk_screen_phone_confirmation, parent, false) as LinearLayout
            // Positional order must match the constructor. predefinedPhone, phoneError and
            // agreement are all TextView, so swapping any two of them compiles but binds the wrong
            // text.
            return PhoneConfirmationBinding(
                root, root.findViewById(R.id.toolbar), root.findViewById(R.id.phoneInput), root.findViewById(R.id.predefinedPhone),
                root.findViewById(R.id.phoneError), root.findViewById(R.id.agreement), root.findViewById(R.id.confirmButton),
                root.findViewById(R.id.progress), root.findViewById(R.id.errorView)
            )
        }
    }
}
