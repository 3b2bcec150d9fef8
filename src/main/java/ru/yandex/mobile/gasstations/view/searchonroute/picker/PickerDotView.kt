/*
 * Shows a DotDrawable sized to the view. onMeasure hands the measured size to the drawable as its
 * bounds, and onDraw paints it.
 */
package ru.yandex.mobile.gasstations.view.searchonroute.picker

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

class PickerDotView(context: Context, attributeSet: AttributeSet?) : View(context, attributeSet) {
    private val dotDrawable = DotDrawable(context)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Bounds are refreshed on every measure pass, so the shadow's gradient radius tracks the
        // view's current width.
        dotDrawable.setBounds(0, 0, measuredWidth, measuredHeight)
    }

    override fun onDraw(canvas: Canvas) {
        dotDrawable.draw(canvas)
    }
}
