/*
 * Turns any bitmap into a round avatar: it is stretched, ignoring its aspect, to a size-pixel
 * square, then painted as a filled circle on a new, transparent bitmap.
 */
package com.yandex.messaging.internal.images

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.yandex.images.ImageTransformation

/** Crops an image to the round avatar of a chat, [size] pixels across. */
class ChatAvatarTransformation(private val size: Int) : ImageTransformation {
    override fun transform(bitmap: Bitmap): Bitmap {
        val scaled = Bitmap.createScaledBitmap(bitmap, size, size, true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { shader = BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) }
        // The float halves keep odd sizes exact: at 95 the circle is centred at 47.5 with radius
        // 47.5.
        return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).also { Canvas(it).drawCircle(size / 2f, size / 2f, size / 2f, paint) }
    }
}
