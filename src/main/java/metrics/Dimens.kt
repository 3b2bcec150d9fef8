package metrics

import android.content.res.Resources

/** Screen metrics of the device. */
object Dimens {

    /** Pixels per dp. */
    val density: Float
        get() = Resources.getSystem().displayMetrics.density

    val dp: Float
        get() = density

    /** 2.5 dp in pixels. */
    val dp2_5: Float
        get() = 2.5f * density

    val dpi: Float
        get() = density

    /** Pixels per sp (the font scale applied). */
    val scale: Float
        get() = Resources.getSystem().displayMetrics.scaledDensity

    val unit: Float
        get() = density

    /** How far, in px, a finger moves before a gesture counts. */
    val gestureThreshold: Float
        get() = 48 * density

    /** [value] dp in whole pixels. */
    fun dp(value: Int): Int = (value * density).toInt()

    /** [value] dp in pixels, not rounded. */
    fun dpFloat(value: Int): Float = value * density

    fun dpToPx(value: Number): Float = value.toFloat() * density
}
