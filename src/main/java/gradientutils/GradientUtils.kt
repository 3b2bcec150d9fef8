package gradientutils

import android.graphics.drawable.GradientDrawable
import com.yandex.plus.core.data.common.PlusGradient

/**
 * The first gradient of the list as a drawable: a linear one along its angle (0 is left to
 * right, counted counter-clockwise in 45° steps), a radial one from the centre.
 */
fun List<PlusGradient>.toGradientDrawable(): GradientDrawable {
    val gradient = firstOrNull()
    val colors = gradient?.colors.orEmpty().map { it.toInt() }.toIntArray()
    return GradientDrawable().apply {
        this.colors = if (colors.size >= 2) colors else IntArray(2) { colors.firstOrNull() ?: 0 }
        when (gradient) {
            is PlusGradient.Radial -> gradientType = GradientDrawable.RADIAL_GRADIENT
            is PlusGradient.Linear -> orientation = orientationOf(gradient.angle)
            null -> Unit
        }
    }
}

private fun orientationOf(angle: Double): GradientDrawable.Orientation {
    val step = (Math.floorMod(Math.round(angle / 45.0).toInt(), 8))
    return when (step) {
        0 -> GradientDrawable.Orientation.LEFT_RIGHT
        1 -> GradientDrawable.Orientation.BL_TR
        2 -> GradientDrawable.Orientation.BOTTOM_TOP
        3 -> GradientDrawable.Orientation.BR_TL
        4 -> GradientDrawable.Orientation.RIGHT_LEFT
        5 -> GradientDrawable.Orientation.TR_BL
        6 -> GradientDrawable.Orientation.TOP_BOTTOM
        else -> GradientDrawable.Orientation.TL_BR
    }
}
