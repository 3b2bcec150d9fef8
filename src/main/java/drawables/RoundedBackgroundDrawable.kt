package drawables

import android.content.Context
import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorInt

/** A round (oval) background of [color]; [outlined] draws only its 2dp outline. */
class RoundedBackgroundDrawable(context: Context, @ColorInt color: Int, outlined: Boolean) : GradientDrawable() {
    init {
        shape = OVAL
        if (outlined) {
            setStroke((2 * context.resources.displayMetrics.density).toInt(), color)
        } else {
            setColor(color)
        }
    }
}
