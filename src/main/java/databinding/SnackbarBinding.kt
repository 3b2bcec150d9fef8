/*
 * Holds the views of a snackbar layout: a constraint root with a description and a text, both
 * supplied by the caller.
 */
package databinding

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** The views of layout/bank_sdk_layout_snackbar_deprecated. */
class SnackbarBinding(private val rootView: ConstraintLayout, val description: TextView, val text: TextView) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
