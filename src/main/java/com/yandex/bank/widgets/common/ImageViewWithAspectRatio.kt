/*
 * Sizes an image view from its height. When a drawable is set, the measured width is the height
 * spec's size times the drawable's width-to-height ratio, and the width spec is ignored.
 */
package com.yandex.bank.widgets.common

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class ImageViewWithAspectRatio(
    context: Context,
    attrs: AttributeSet?
) : AppCompatImageView(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val drawable = drawable
        if (drawable != null) {
            val height =
                MeasureSpec.getSize(heightMeasureSpec)
            val width =
                height * (drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight.toFloat())
            setMeasuredDimension(width.toInt(), height)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
