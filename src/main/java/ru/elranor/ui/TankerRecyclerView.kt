/*
 * RecyclerView that clips both its own drawing and its children to a rounded rectangle of its
 * measured size. The clip path is rebuilt whenever corners changes and after each measure. draw
 * and dispatchDraw apply it around the superclass drawing.
 */
package ru.elranor.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

open class TankerRecyclerView :
    RecyclerView {

    constructor(context: Context, attr: AttributeSet?) : super(context, attr)

    private val bounds = RectF()
    private val clipPath = Path()
    var corners: Float = 0f
        set(value) {
            field = value
            // Before the first measure the sizes are zero, so the path is only correct once
            // onMeasure rebuilds it.
            updateClipPath()
        }

    private fun updateClipPath() {
        clipPath.run {
            reset()
            bounds.set(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
            // For example, a 300 by 200 view with corners 16 clips to a 300 by 200 rectangle whose
            // corners have a 16 px radius.
            addRoundRect(bounds, corners, corners, Path.Direction.CW)
            close()
        }
    }

    final override fun draw(canvas: Canvas) {
        // save and restore in try/finally keep the canvas state balanced even if drawing throws.
        try {
            canvas.save()
            canvas.clipPath(
                clipPath
            )
            super.draw(canvas)
        } finally {
            canvas.restore()
        }
    }

    final override fun dispatchDraw(canvas: Canvas) {
        try {
            canvas.save()
            canvas.clipPath(
                clipPath
            )
            super.dispatchDraw(canvas)
        } finally {
            canvas.restore()
        }
    }

    final override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        // Rebuilt after super.onMeasure so that measuredWidth and measuredHeight hold the new
        // size.
        updateClipPath()
    }
}
