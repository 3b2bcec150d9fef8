package viewutils

import android.view.View

object ViewUtils {
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** As setVisible(view, visible); the change is never animated here, whatever [animate] asks. */
    fun setVisible(view: View, visible: Boolean, animate: Boolean) = setVisible(view, visible)

    fun show(view: View, animate: Boolean) = setVisible(view, true, animate)

    fun hide(view: View, animate: Boolean) = setVisible(view, false, animate)
}
