/*
 * Binds the me2me debit confirmation screen. The LinearLayout root holds a toolbar, a progress
 * view, an error view and a content block with bank, text and button views. inflate never attaches
 * the view to a parent, so the caller adds the returned root itself. Child views are looked up by
 * id and passed by position.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.ToolbarView
import ru.yandex.mobile.gasstations.R

/** The views of layout/bank_sdk_transfer_me2me_confirm; [me2meConfirmContent] holds the loaded debit. */
internal class BankSdkTransferMe2meConfirmBinding(
    private val rootView: LinearLayout,
    val me2meConfirmToolbar: ToolbarView,
    val me2meConfirmProgress: View,
    val me2meConfirmErrorView: ErrorView,
    val me2meConfirmContent: View,
    val me2meConfirmBankImage: ImageView,
    val me2meConfirmBank: TextView,
    val me2meConfirmTitle: TextView,
    val me2meConfirmDescription: TextView,
    val me2meConfirmReceiver: TextView,
    val me2meConfirmAccount: TextView,
    val me2meConfirmButton: BankButtonView,
) : ViewBinding {
    /**
     * Narrows the root to LinearLayout.
     */
    override fun getRoot() = rootView

    companion object {
        /**
         * Unlike the transfer form bindings, this inflate has no attach flag. parent is used only
         * by the inflater, which takes layout params from a non-null parent and, with attachToRoot
         * false, returns the layout's own root for the cast.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): BankSdkTransferMe2meConfirmBinding {
            val root = inflater.inflate(R.layout.bank_sdk_transfer_me2me_confirm, parent, false) as LinearLayout
            // The five TextView slots from me2meConfirmBank to me2meConfirmAccount share a type.
            // Ids placed out of order would still compile but fill the wrong properties.
            return BankSdkTransferMe2meConfirmBinding(
                root, root.findViewById(R.id.me2meConfirmToolbar), root.findViewById(R.id.me2meConfirmProgress),
                root.findViewById(R.id.me2meConfirmErrorView), root.findViewById(R.id.me2meConfirmContent),
                root.findViewById(R.id.me2meConfirmBankImage), root.findViewById(R.id.me2meConfirmBank),
                root.findViewById(R.id.me2meConfirmTitle), root.findViewById(R.id.me2meConfirmDescription),
                root.findViewById(R.id.me2meConfirmReceiver), root.findViewById(R.id.me2meConfirmAccount),
                root.findViewById(R.id.me2meConfirmButton)
            )
        }
    }
}
