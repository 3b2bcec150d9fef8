package com.yandex.messaging.internal.images

import android.graphics.Bitmap
import com.yandex.images.ImageTransformation

/** Scales a site's image to a favicon of [size] pixels a side. */
class FaviconTransformation(private val size: Int) : ImageTransformation {
    override fun transform(bitmap: Bitmap): Bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true)
}
