/*
 * Binds the snackbar content layout, whose FrameLayout root is also exposed as background, with
 * its text and description views.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import ru.yandex.mobile.gasstations.R

/** The views of layout/bank_sdk_layout_snackbar_content. */
class BankSdkLayoutSnackbarContentBinding(val background: FrameLayout, val text: TextView, val description: TextView) : ViewBinding {
    /**
     * The background view itself serves as the root.
     */
    override fun getRoot(): FrameLayout = background

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): BankSdkLayoutSnackbarContentBinding {
            // Inflated unattached so the result is the layout's own FrameLayout and not the
            // parent; it is added to the parent only when attachToParent is true.
            val root = inflater.inflate(R.layout.bank_sdk_layout_snackbar_content, parent, false) as FrameLayout
            if (attachToParent) parent?.addView(root)
            return BankSdkLayoutSnackbarContentBinding(root, root.findViewById(R.id.text), root.findViewById(R.id.description))
        }
    }
}
