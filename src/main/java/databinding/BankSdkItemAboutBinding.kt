/*
 * Holds the About list row's views: a FrameLayout root, an inner container and the name text.
 */
package databinding

import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/** The views of layout/bank_sdk_item_about. */
class BankSdkItemAboutBinding(
    private val rootView: FrameLayout,
    val container: FrameLayout,
    val name: TextView
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
