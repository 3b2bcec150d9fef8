package com.yandex.messaging.internal.avatar

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

/**
 * Avatars of notifications: an image cut to a circle or a rounded square, or, without one, a
 * placeholder of that shape in a colour picked by its key, with the name's first letter.
 */
class AvatarCreator {
    /** The avatar of what [key] names, where no image of it is loaded: its [placeholder]. */
    fun createAvatar(key: String, placeholder: android.graphics.drawable.Drawable?): android.graphics.drawable.Drawable? = placeholder


    fun toCircle(source: Bitmap, size: Int): Bitmap = clip(source, size, size / 2f)

    fun toRoundedSquare(source: Bitmap, size: Int, cornerRadius: Int): Bitmap = clip(source, size, cornerRadius.toFloat())

    fun createCirclePlaceholder(size: Int, displayName: String, key: Int): Bitmap = placeholder(size, size / 2f, displayName, key)

    fun createSquarePlaceholder(size: Int, cornerRadius: Int, displayName: String, key: Int): Bitmap =
        placeholder(size, cornerRadius.toFloat(), displayName, key)

    /** A circle in a colour picked by [key] with all of [letters] on it (a new chat's initials). */
    fun createLetterAvatar(size: Int, letters: String, key: String): Bitmap = placeholder(size, size / 2f, letters, key.hashCode(), letters.length)

    private fun clip(source: Bitmap, size: Int, radius: Float) = draw(size) { canvas, paint ->
        paint.shader = BitmapShader(Bitmap.createScaledBitmap(source, size, size, true), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        canvas.drawRoundRect(RectF(0f, 0f, size.toFloat(), size.toFloat()), radius, radius, paint)
    }

    private fun placeholder(size: Int, radius: Float, displayName: String, key: Int, letters: Int = 1) = draw(size) { canvas, paint ->
        paint.color = COLORS[Math.floorMod(key, COLORS.size)]
        canvas.drawRoundRect(RectF(0f, 0f, size.toFloat(), size.toFloat()), radius, radius, paint)
        val letter = displayName.trim().take(letters).uppercase()
        paint.color = Color.WHITE
        paint.textSize = size / 2f
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(letter, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint)
    }

    private fun draw(size: Int, block: (Canvas, Paint) -> Unit): Bitmap =
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).also { block(Canvas(it), Paint(Paint.ANTI_ALIAS_FLAG)) }

    private companion object {
        val COLORS = intArrayOf(0xFF5C6BC0.toInt(), 0xFF26A69A.toInt(), 0xFFEF6C00.toInt(), 0xFF8D6E63.toInt(), 0xFFAB47BC.toInt())
    }
}
