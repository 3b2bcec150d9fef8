/*
 * Holds the root and container views of the empty user-info menu item.
 */
package viewbindings

import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding

/** The views of layout/bank_sdk_item_menu_empty_user_info. */
class ItemMenuEmptyUserInfoBinding(
    private val rootView: LinearLayout,
    val container: LinearLayout,
    @Suppress("unused") private val flags: Int
) : ViewBinding {
    /**
     * Typed as LinearLayout, narrower than ViewBinding's View, so callers need no cast.
     */
    override fun getRoot(): LinearLayout = rootView
}
