/*
 * Clips this LinearLayout, including its background and children, to a rounded rectangle with
 * per-corner radii taken from styled attributes. The radii are fixed at construction,
 * onSizeChanged rebuilds the path to the view's current size, and draw clips to it before
 * delegating.
 */
package com.yandex.plus.home.webview.layout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.widget.LinearLayout
import u0.ActivityDrawables
import wp0.DimensionUtils2

internal class RoundCornersLinearLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs, 0, 0) {

    private val clipPath = Path()
    /**
     * A corner whose attribute is missing gets 0f and stays square; the same value serves as both
     * the x and y radius.
     */
    private val radii = DimensionUtils2.useStyledAttributes(this, attrs, ActivityDrawables.ROUND_CORNERS_ATTRS) {
        val topLeft = it.getDimension(2, 0f)
        val topRight = it.getDimension(3, 0f)
        val bottomRight = it.getDimension(0, 0f)
        val bottomLeft = it.getDimension(1, 0f)

        // Radii pairs in clockwise order, starting at the top-left corner.
        floatArrayOf(
            topLeft, topLeft,
            topRight, topRight,
            bottomRight, bottomRight,
            bottomLeft, bottomLeft
        )
    }

    override fun draw(canvas: Canvas) {
        canvas.clipPath(clipPath)
        super.draw(canvas)
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        // Without reset, addRoundRect would append to the old outline, so a shrunken view would
        // still clip to its previous size.
        clipPath.reset()
        clipPath.addRoundRect(
            0f, 0f, width.toFloat(), height.toFloat(),
            radii,
            Path.Direction.CW
        )
    }
}
