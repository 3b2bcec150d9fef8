package backgroundfill

import android.graphics.drawable.Drawable

/** How the badge's background is filled: one colour or a gradient. */
sealed class BackgroundFill {
    data class Solid(val color: Int) : BackgroundFill()

    data class Gradient(val drawable: Drawable) : BackgroundFill()
}
