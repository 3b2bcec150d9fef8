package border

import android.widget.TextView

/** Where a border takes its colour from. */
object BorderHelper {

    /** The text colour of [view], so the outline matches the label it surrounds. */
    class ViewTarget(private val view: TextView) {
        val color: Int get() = view.currentTextColor
    }
}
