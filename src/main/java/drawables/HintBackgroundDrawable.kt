package drawables

import android.content.Context
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import ru.yandex.mobile.gasstations.R

/** The background of the order screen's hint (the station's fuelling message): a rounded pale-yellow panel. */
class HintBackgroundDrawable(context: Context) : GradientDrawable() {
    init {
        cornerRadius = 12 * context.resources.displayMetrics.density
        setColor(ContextCompat.getColor(context, R.color.tanker_hint_background))
    }
}
