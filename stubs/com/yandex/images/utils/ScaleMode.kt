// Stand-in for the image library's scale modes (com.yandex.images.utils): how a loaded image is fitted
// to the requested width and height.
package com.yandex.images.utils

import android.graphics.Bitmap
import android.widget.ImageView

enum class ScaleMode(val scaleType: ImageView.ScaleType) {
    FIT_CENTER(ImageView.ScaleType.FIT_CENTER),
    CENTER(ImageView.ScaleType.CENTER),
    CENTER_INSIDE(ImageView.ScaleType.CENTER_INSIDE),
    CENTER_CROP(ImageView.ScaleType.CENTER_CROP);

    /** CENTER_CROP fills the size and crops the middle; the other modes fit the image inside it. */
    fun apply(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        if (width <= 0 || height <= 0) return bitmap
        if (this == CENTER_CROP) {
            val scale = maxOf(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
            val w = (width / scale).toInt().coerceIn(1, bitmap.width)
            val h = (height / scale).toInt().coerceIn(1, bitmap.height)
            val cropped = Bitmap.createBitmap(bitmap, (bitmap.width - w) / 2, (bitmap.height - h) / 2, w, h)
            return Bitmap.createScaledBitmap(cropped, width, height, true)
        }
        val scale = minOf(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height, if (this == FIT_CENTER) Float.MAX_VALUE else 1f)
        return Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true)
    }
}
