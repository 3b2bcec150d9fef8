/*
 * Draws a fixed-size square image: a background drawable is turned into a bitmap once, at
 * construction, and each draw tints it with a colour. The tint works by drawing the bitmap and
 * then filling the whole view with a SRC_ATOP paint, which colours only the pixels the bitmap
 * already covers. A software layer gives the view its own offscreen buffer for that blend.
 */
package com.yandex.plus.home.missions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import ru.yandex.mobile.gasstations.R
import views.getDimenPixelSize

internal class MissionImageView : View {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        val background =
                ResourcesCompat.getDrawable(resources, R.drawable.plus_sdk_mission_image_background, null)
        // Converted once here, so later draws reuse the bitmap instead of rasterizing the drawable
        // each frame; a missing drawable leaves null and the view draws nothing.
        this.background = background?.let { background.toBitmap() }

        // Without its own layer, SRC_ATOP would blend against whatever lies under the view rather
        // than only against the bitmap drawn in onDraw.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    private val background: Bitmap?

    private val bitmapPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val backgroundPaint: Paint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP) }
    private val shadowPaint: Paint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP) }

    private val imageSize: Int = getDimenPixelSize(R.dimen.plus_sdk_mission_image_size)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's specs are ignored: the view is always imageSize by imageSize pixels.
        setMeasuredDimension(imageSize, imageSize)
    }

    override fun onDraw(canvas: Canvas) {
        if (background != null) {
            canvas.drawBitmap(background, 0f, 0f, bitmapPaint)
            // SRC_ATOP keeps the bitmap's alpha and replaces its colour with
            // backgroundPaint.color, so transparent corners stay transparent.
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint)
        }
    }

    /**
     * Does not call super: the colour becomes the tint of the bitmap instead of a View background.
     */
    override fun setBackgroundColor(color: Int) {
        backgroundPaint.color = color
        invalidate()
    }
}
