package viewprops

import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat

/** Setters that take resource ids for view properties. */
object ViewProperties {
    fun setBackgroundColorResource(view: View, color: Int) = view.setBackgroundColor(view.context.getColor(color))

    fun setTextColorResource(view: TextView, color: Int) = view.setTextColor(view.context.getColor(color))

    fun setFontResource(view: TextView, font: Int) {
        view.typeface = ResourcesCompat.getFont(view.context, font)
    }

    /** [spacing] in pixels, turned into the em units that TextView takes. */
    fun setLetterSpacing(view: TextView, spacing: Float) {
        view.letterSpacing = spacing / view.textSize
    }
}
