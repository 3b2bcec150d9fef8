package drawables

import android.graphics.drawable.GradientDrawable
import android.view.View

/** Where a drawable takes its bounds from. */
sealed class DrawableAnchor {
    /** The bounds of [view]. */
    class ViewAnchor(val view: View) : DrawableAnchor()
}

/** The subscription's background: a violet-to-orange gradient with rounded corners of [radius] px. */
class PlusBackgroundDrawable(radius: Float, val anchor: DrawableAnchor) :
    GradientDrawable(Orientation.LEFT_RIGHT, intArrayOf(0xFF8341EF.toInt(), 0xFFFF5C4D.toInt())) {
    init {
        cornerRadius = radius
    }
}
