package viewutils

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

object ViewUtils {
    /** [layoutRes] inflated for a child of [parent], not yet added to it. */
    fun inflate(parent: ViewGroup, @LayoutRes layoutRes: Int): View = parent.inflate(layoutRes)

    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** As setVisible(view, visible); the change is never animated here, whatever [animate] asks. */
    fun setVisible(view: View, visible: Boolean, animate: Boolean) = setVisible(view, visible)

    fun show(view: View, animate: Boolean) = setVisible(view, true, animate)

    fun hide(view: View, animate: Boolean) = setVisible(view, false, animate)
}
