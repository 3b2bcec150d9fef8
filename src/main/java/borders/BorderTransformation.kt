/*
 * Glide transformation that crops an image to a centred circle as wide as its shorter side and
 * rings it with a one-pixel line. The colour is part of the disk cache key, equality and hash, so
 * images transformed with different colours are cached apart.
 */
package borders

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/** Draws an image in a circle with a one-pixel ring of [color] (station logos). */
class BorderTransformation(private val color: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val size = minOf(toTransform.width, toTransform.height)
        // The output size comes from the source alone, not from outWidth or outHeight; a 200×120
        // bitmap gives a 120×120 result.
        val result = pool.get(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val radius = size / 2f
        canvas.drawCircle(radius, radius, radius, paint)
        // SRC_IN keeps only those pixels of the bitmap that fall on the circle just drawn.
        paint.xfermode = android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN)
        // The offsets centre the source; in that example the x offset is (120 - 200) / 2 = -40,
        // cutting 40 px from each side.
        canvas.drawBitmap(toTransform, (size - toTransform.width) / 2f, (size - toTransform.height) / 2f, paint)
        val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 1f
            this.color = this@BorderTransformation.color
        }
        // The radius is shrunk by half the 1 px stroke so that the ring lies fully inside the
        // bitmap.
        canvas.drawCircle(radius, radius, radius - 0.5f, ring)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("borders.BorderTransformation$color".toByteArray())
    }

    override fun equals(other: Any?) = other is BorderTransformation && other.color == color

    override fun hashCode() = color
}
