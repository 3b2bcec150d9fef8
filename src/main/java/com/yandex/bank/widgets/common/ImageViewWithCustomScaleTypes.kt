/*
 * Reads one integer attribute into a scale type once, then acts on it at every draw. FIT_TOP and
 * FIT_BOTTOM place the drawable through the image matrix, scaled so its width matches the view
 * width. FIT_CENTER and FIT_XY instead set a platform scale type before drawing normally.
 */
package com.yandex.bank.widgets.common

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.yandex.bank.widgets.R

/**
 * Image view with extra scale types that fit the image to the view width
 * and align it to the top or bottom.
 */
class ImageViewWithCustomScaleTypes(
    context: Context,
    attrs: AttributeSet?
) : AppCompatImageView(context, attrs) {

    private var scaleType: ImageScaleTypeEntity

    init {
        scaleType = ImageScaleTypeEntity.DEFAULT
        val a = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.ImageViewWithCustomScaleTypes,
            0,
            0
        )
        val scale = a.getInteger(
            0,
            scaleType.value
        )
        // An unknown attribute value falls back to DEFAULT.
        scaleType = ImageScaleTypeEntity.values().firstOrNull { it.value == scale }
            ?: ImageScaleTypeEntity.DEFAULT
        a.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        // Without a drawable, the method returns before super.onDraw, so nothing is drawn.
        val drawable = drawable ?: return
        val matrix = imageMatrix
        val scaleFactor = width.toFloat() / drawable.intrinsicWidth.toFloat()

        val yOffset = when (scaleType) {
            ImageScaleTypeEntity.FIT_TOP -> 0f
            // For a 400-wide view and a 200x300 drawable, scaleFactor is 2 and the scaled height
            // is 600. In a view 500 high the offset is -100, which lifts the image so its bottom
            // meets the view's bottom.
            ImageScaleTypeEntity.FIT_BOTTOM -> (height - scaleFactor * drawable.intrinsicHeight)

            ImageScaleTypeEntity.FIT_CENTER -> {
                val yOffset = (height - drawable.intrinsicHeight * scaleFactor)
                setScaleType(
                    if (yOffset >= 0) {
                        ScaleType.FIT_CENTER
                    } else {
                        ScaleType.CENTER_CROP
                    }
                )
                null
            }
            ImageScaleTypeEntity.FIT_XY -> {
                setScaleType(ScaleType.FIT_XY)
                null
            }
            ImageScaleTypeEntity.DEFAULT -> null
        }

        if (yOffset == null) {
            super.onDraw(canvas)
        } else {
            matrix.setScale(scaleFactor, scaleFactor)
            matrix.postTranslate(0f, yOffset)
            imageMatrix = matrix
            super.onDraw(canvas)
        }
    }
}
