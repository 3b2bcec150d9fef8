package clicks

import android.widget.ImageView

/** A view that takes a click, with the icon it shows. */
sealed class ClickTarget(val view: ImageView) {
    /** The forward arrow of a row. */
    class ArrowIcon(view: ImageView) : ClickTarget(view)
}
