/*
 * Holds the About screen's views, with a ConstraintLayout as its root.
 */
package databinding

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/** The views of layout/bank_sdk_screen_about. */
class AboutViewBinding(
    private val rootView: ConstraintLayout,
    val coinImage: ImageView,
    val license: TextView,
    val menuRecycler: RecyclerView,
    val version: TextView
) : ViewBinding {
    /**
     * Returns the root given to the constructor; this binding does no inflating itself.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
