package com.yandex.messaging.internal.avatar

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable

/** An avatar without an image: a circle in a colour picked by its key, with [icon] inset by [padding] dp. */
object AvatarDrawable {
    private val COLORS = intArrayOf(0xFF5C6BC0.toInt(), 0xFF26A69A.toInt(), 0xFFEF6C00.toInt(), 0xFF8D6E63.toInt(), 0xFFAB47BC.toInt())

    fun create(context: Context, colorKey: String, name: String?, icon: Drawable, padding: Int): Drawable {
        val circle = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(COLORS[Math.floorMod(colorKey.hashCode(), COLORS.size)])
        }
        val inset = (padding * context.resources.displayMetrics.density).toInt()
        return LayerDrawable(arrayOf(circle, icon)).apply { setLayerInset(1, inset, inset, inset, inset) }
    }
}
