/*
 * Sets up an overlapping-images row for service icons from dimension resources: the icon size sets
 * the item size, the icon offset sets the overlap and the outline width sets the spacing.
 */
package com.yandex.plus.ui.shortcuts.daily.services

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import com.yandex.plus.ui.core.OverlappingImagesView
import dimens.DimensionUtils2
import ru.yandex.mobile.gasstations.R

internal class DailyServicesView(
    context: Context,
    attrs: AttributeSet?,
) : OverlappingImagesView(
    context = context,
    attrs = attrs,
    defStyleAttr = 0,
) {

    init {
        val iconSize = DimensionUtils2.resolveDimension(
            this,
            R.dimen.plus_sdk_daily_services_icon_size
        )
        val iconOffset = DimensionUtils2.resolveDimension(
            this,
            R.dimen.plus_sdk_daily_services_icon_offset
        )
        val iconOutlineWidth = DimensionUtils2.resolveDimension(
            this,
            R.dimen.plus_sdk_daily_services_icon_outline_width
        )
        itemSize = iconSize
        overlap = iconOffset
        spacing = iconOutlineWidth
        // A square ARGB_8888 bitmap of the icon size backs drawCanvas, so anything drawn through
        // that canvas lands in foregroundBitmap.
        val bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888)
        drawCanvas = Canvas(bitmap)
        foregroundBitmap = bitmap
    }
}
