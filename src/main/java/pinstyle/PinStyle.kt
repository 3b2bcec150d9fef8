package pinstyle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import androidx.annotation.ColorInt
import com.yandex.runtime.image.ImageProvider
import pinicon.RefuellerIcon

/** The price shown on a station's name pin; [id] tells one price from another. */
data class StationInfo(val id: String, val text: String)

object PinBubble {
    /** The bubble colour behind a pin's text. */
    data class BubbleStyle(@ColorInt val color: Int)
}

/**
 * A station's name pin: its name (and price, when there is one) on a bubble, with an optional
 * icon at the start, drawn once and reused under [key].
 */
open class PinStyle(
    private val key: String,
    context: Context,
    private val name: String,
    private val info: StationInfo?,
    @ColorInt private val textColor: Int? = null,
    private val bubble: PinBubble.BubbleStyle? = null,
    private val icon: RefuellerIcon? = null,
) : ImageProvider() {

    private val density = context.resources.displayMetrics.density
    private val bitmap: Bitmap by lazy { draw() }

    override fun getId(): String = key

    override fun getImage(): Bitmap = bitmap

    private fun draw(): Bitmap {
        val text = listOfNotNull(name, info?.text).joinToString(" · ")
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 12 * density
            color = textColor ?: if (bubble != null) Color.WHITE else Color.BLACK
        }
        val padding = 4 * density
        val iconSize = if (icon != null) paint.textSize else 0f
        val width = paint.measureText(text) + iconSize + padding * 2
        val height = paint.textSize + padding * 2
        val bitmap = Bitmap.createBitmap(width.toInt().coerceAtLeast(1), height.toInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val background = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = bubble?.color ?: Color.WHITE }
        canvas.drawRoundRect(RectF(0f, 0f, width, height), padding, padding, background)
        icon?.drawable?.run {
            setBounds(padding.toInt(), padding.toInt(), (padding + iconSize).toInt(), (padding + iconSize).toInt())
            draw(canvas)
        }
        canvas.drawText(text, padding + iconSize, padding - paint.ascent(), paint)
        return bitmap
    }
}
