/*
 * Supplies the map pin image for one station by drawing a drawable resource into a freshly made
 * bitmap of fixed size. The id joins the resource id with the station id, so each station gets its
 * own id.
 */
package ru.yandex.mobile.gasstations.view.map.provider

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import com.yandex.runtime.image.ImageProvider
import metrics.Dimens
import resources.ColorResolver
import ru.yandex.mobile.gasstations.R

class DiscountsPinProvider(
    private val stationId: String,
    private val resourceProvider: MapResourcesProvider
) : ImageProvider() {

    override fun getId(): String {
        // For a resource id of 123 and station "s1", the id is "123_s1".
        return "${R.drawable.ic_discount_pin}_${stationId}"
    }

    /**
     * The sizes are 22 by 24 dp, scaled by Dimens.dpi. At a factor of 2.0 that gives 44 by 48
     * pixels.
     */
    private val pinWidth = (22 * Dimens.dpi).toInt()
    private val pinHeight = (24 * Dimens.dpi).toInt()
    /**
     * The drawable is resolved on the first getImage call and then reused.
     */
    private val pinDrawable: Drawable by lazy {
        ColorResolver.resolveDrawable(resourceProvider.context, R.drawable.ic_discount_pin)
    }

    override fun getImage(): Bitmap {
        // Each call makes a new ARGB bitmap, and the drawable is stretched to fill it.
        val tempBitmap = Bitmap.createBitmap(pinWidth, pinHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(tempBitmap)
        pinDrawable.setBounds(0, 0, pinWidth, pinHeight)
        pinDrawable.draw(canvas)
        return tempBitmap
    }
}
