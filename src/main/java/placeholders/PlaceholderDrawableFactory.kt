package placeholders

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import com.yandex.bank.feature.qr.payments.internal.utils.DrawableSize

/** The picture of a merchant that has no logo: a circle of [sizePx] in a colour taken from its name. */
object PlaceholderDrawableFactory {
    private val COLORS = intArrayOf(0xFF5B8DEF.toInt(), 0xFF34C759.toInt(), 0xFFFF9500.toInt(), 0xFFAF52DE.toInt())

    fun create(context: Context, name: String, sizePx: Int, size: DrawableSize): Drawable = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(COLORS[Math.floorMod(name.hashCode(), COLORS.size)])
        setSize(sizePx, sizePx)
    }
}
