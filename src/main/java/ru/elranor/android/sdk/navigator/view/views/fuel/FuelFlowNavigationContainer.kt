/*
 * A container view that clips its own drawing and its children to a path with square top corners
 * and bottom corners rounded by radius. The path is rebuilt after every measure and whenever
 * radius is set, so it follows the measured size. Setting radius also applies the background
 * color, which is drawn inside the clipped draw and so gets the same rounded bottom.
 */
package ru.elranor.android.sdk.navigator.view.views.fuel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import resources.ColorResolver
import ru.elranor.android.sdk.navigator.view.views.BaseEditView
import ru.yandex.mobile.gasstations.R

class FuelFlowNavigationContainer(context: Context, attributeSet: AttributeSet?) :
    BaseEditView(context, attributeSet) {

    init {
        // Android keys saved view state by id, so the fixed id is what lets isSaveEnabled restore
        // this view's state.
        id = R.id.tankerNavigationView
        isSaveEnabled = true
    }

    private val bounds = RectF()
    private val clipPath = Path()

    var radius: Float = 0f
        set(value) {
            field = value
            setBackgroundColor(ColorResolver.getColor(context, R.color.tanker_backgroundColorNew))
            updateClipPath()
        }

    private fun updateClipPath() {
        clipPath.reset()

        // Before the first measure the size is 0 by 0, so the path is empty and clips away all
        // drawing until onMeasure rebuilds it.
        bounds.set(
            0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat()
        )

        // The eight values are x,y radius pairs for top-left, top-right, bottom-right and
        // bottom-left; with radius 16 only the two bottom corners get 16 pixel arcs.
        clipPath.addRoundRect(bounds, floatArrayOf(
            0f,
            0f,
            0f,
            0f,
            radius,
            radius,
            radius,
            radius
        ), Path.Direction.CW)

        clipPath.close()
    }


    /**
     * Both draw and dispatchDraw clip, since a view that skips its own drawing calls only
     * dispatchDraw and its children would otherwise escape the rounded corners.
     */
    override fun dispatchDraw(canvas: Canvas) {
        try {
            canvas.save()
            canvas.clipPath(clipPath)
            super.dispatchDraw(canvas)
        } finally {
            // Restoring in finally keeps canvas saves and restores balanced even when drawing
            // throws.
            canvas.restore()
        }
    }

    override fun draw(canvas: Canvas) {
        try {
            canvas.save()
            canvas.clipPath(clipPath)
            super.draw(canvas)
        } finally {
            canvas.restore()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        updateClipPath()
    }
}
