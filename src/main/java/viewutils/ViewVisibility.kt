package viewutils

import android.view.View

/** Shows the view, or takes it out of the layout; shown [animated], it fades in. */
fun View.setVisible(visible: Boolean, animated: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
    if (visible && animated) {
        alpha = 0f
        animate().alpha(1f)
    }
}
