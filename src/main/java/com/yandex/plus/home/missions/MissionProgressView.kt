/*
 * Sizes a bar-like view that takes the full width offered by its parent and a fixed height from a
 * dimension resource. The constructor reads the corner radius, part margin and a shadow drawable
 * into fields. setTheme ignores its argument, setProgressProperties leaves through its early
 * return, and onDraw paints nothing, so the view only takes up space in its layout.
 */
package com.yandex.plus.home.missions

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.OneShotPreDrawListener
import com.yandex.plus.ui.core.theme.PlusTheme
import model.ProgressProperties
import ru.yandex.mobile.gasstations.R
import views.getDimenPixelSize

internal class MissionProgressView : View {

    /**
     * Resources are read once here; a dimension change needs a new view.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        theme = PlusTheme.AUTO
        cornerRadius = getDimenPixelSize(R.dimen.plus_sdk_mission_progress_corner_radius)
        progressHeight = getDimenPixelSize(R.dimen.plus_sdk_mission_progress_height)
        partMargin = getDimenPixelSize(R.dimen.plus_sdk_mission_progress_part_margin)

        shadowDrawable =
            ResourcesCompat.getDrawable(resources, R.drawable.plus_sdk_mission_progress_view_shadow, null)
    }

    companion object {
        private val defaultValue: Int = 0
    }

    /**
     * lateinit, but assigned in the constructor, so reading it after construction does not throw.
     */
    private lateinit var theme: PlusTheme
    private val progressPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val rect: RectF = RectF()

    private var cornerRadius: Int = 0
    private var progressHeight: Int = 0
    private var partMargin: Int = 0
    private var shadowDrawable: Drawable? = null

    fun setTheme(theme: PlusTheme) {
        // Drawing does not depend on the theme.
    }

    fun setProgressProperties(progressProperties: ProgressProperties?) {
        // Always returns; the code below never runs.
        if (null == null) return

        // OneShotPreDrawListener runs WidthRunnable once, just before the next draw, then removes
        // itself, so width there reflects the finished layout.
        OneShotPreDrawListener.add(this, WidthRunnable())

        invalidate()
    }

    public override fun onDraw(canvas: Canvas) {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The size is taken whatever the spec's mode; with UNSPECIFIED it is often 0, giving a
        // zero-width bar. For EXACTLY 300 the result is 300 by progressHeight.
        val measureWidth = MeasureSpec.getSize(widthMeasureSpec)

        setMeasuredDimension(measureWidth, progressHeight)
    }

    override fun onSizeChanged(measuredWidth: Int, measuredHeight: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(measuredWidth, measuredHeight, oldWidth, oldHeight)
    }

    /**
     * Reads defaultValue (0) and the width current at pre-draw time.
     */
    private inner class WidthRunnable : Runnable {
        override fun run() {
            val progress = defaultValue
            val viewWidth = width
        }
    }
}
