/*
 * Draws the child image views as a row of same-size squares that may overlap, compositing each
 * child offscreen instead of letting FrameLayout draw it. For each child, dispatchDraw renders the
 * child into the reusable square buffer foregroundBitmap, cuts it to maskBitmap, and punches out
 * the part covered by the previous neighbour using overlapBitmap. It then blits the result onto
 * the view canvas at that child's offset. setMask rasterizes both bitmaps at the current itemSize
 * and spacing, so those must be set first. setImagesCount clears every image, so images must be
 * assigned after it.
 */
package com.yandex.plus.ui.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.graphics.withTranslation
import androidx.core.view.children
import kotlin.math.min

/**
 * A view where images are drawn on layers on top of each other.
 */
open class OverlappingImagesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        // Software layer so the DST_IN/DST_OUT compositing and bitmap blits run on the CPU path.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * DST_IN keeps only the buffer pixels under the opaque parts of the mask, giving each image
     * its outline.
     */
    private val maskPaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }
    /**
     * DST_OUT erases buffer pixels wherever the overlap slice is opaque, leaving a gap where the
     * neighbour sits on top.
     */
    private val clipPaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }
    /**
     * Offscreen canvas; it is re-pointed at the buffer bitmap on every dispatchDraw.
     */
    private val drawCanvas = Canvas()
    private val srcRect = Rect()
    private val dstRect = Rect()

    var itemSize: Int = 0
    var overlap: Int = 0
    var spacing: Int = 0
    var maskBitmap: Bitmap? = null
    var overlapBitmap: Bitmap? = null
    var foregroundBitmap: Bitmap? = null

    override fun dispatchDraw(canvas: Canvas) {
        // Step between items is itemSize + inversedOverlap; the second term is the overlap needed
        // so the row exactly fills the width, and min takes the tighter of that and overlap.
        // Example: width 100, itemSize 40, 3 children, overlap 0 gives 60 / 2 - 40 = -10, so items
        // start at 0, 30, 60 and the last ends at 100.
        val inversedOverlap = min(
            overlap,
            (width - itemSize) / (childCount - 1).coerceAtLeast(1) - itemSize
        )

        if (itemSize <= 0) return
        // Reuses the buffer only if it is mutable and exactly itemSize square; otherwise a new one
        // is allocated and kept for later frames.
        val buffer = foregroundBitmap?.takeIf {
            it.isMutable && it.width == itemSize && it.height == itemSize
        } ?: Bitmap.createBitmap(itemSize, itemSize, Bitmap.Config.ARGB_8888).also {
            foregroundBitmap = it
        }
        drawCanvas.setBitmap(buffer)

        // Iterates from last to first, so child 0 is blitted last and ends up on top of its right
        // neighbour.
        for (i in childCount - 1 downTo 0) {
            // Draw the child into the buffer.
            getChildAt(i).draw(drawCanvas)

            // Draw mask
            maskBitmap?.let { mask ->
                drawCanvas.drawBitmap(mask, 0f, 0f, maskPaint)
            }

            // Draw overlap (clipping the background images)
            if (i > 0 && inversedOverlap < 0) {
                // In overlapBitmap coordinates (previous item's origin minus spacing), this item's
                // left edge lies at itemSize + spacing + inversedOverlap. The slice from there,
                // -inversedOverlap + spacing wide, is the previous item's outline grown by
                // spacing. It is mapped onto this item's left strip.
                val x = itemSize + spacing + inversedOverlap
                srcRect.set(x, spacing, x - inversedOverlap + spacing, spacing + itemSize)
                dstRect.set(0, 0, - inversedOverlap + spacing, itemSize)
                overlapBitmap?.let {
                    drawCanvas.drawBitmap(it, srcRect, dstRect, clipPaint)
                }
            }

            // Offset of child i along the row; with the example above, i = 2 gives 2 * 30 = 60.
            val left = i.toFloat() * (itemSize + inversedOverlap)
            foregroundBitmap?.let {
                canvas.withTranslation(left, 0f) {
                    drawBitmap(it, 0f, 0f, null)
                }
            }
            // Clears the buffer so the next child starts from full transparency.
            drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // For WRAP_CONTENT, width is n * itemSize + overlap * (n - 1); e.g. 3 items of 40 with
        // overlap -10 give 100. Otherwise the spec size is taken as is. Height is always itemSize.
        val w = if (layoutParams.width == LayoutParams.WRAP_CONTENT) {
            childCount * itemSize +
                overlap * (childCount - 1).coerceAtLeast(0)
        } else {
            MeasureSpec.getSize(widthMeasureSpec)
        }
        val h = itemSize
        setMeasuredDimension(w, h)
    }

    fun setImagesCount(count: Int) {
        // New children get SoftwareImageView with itemSize square params, so itemSize should be
        // set beforehand.
        if (childCount <= count) {
            for (i in 0 until count - childCount) {
                addView(
                    SoftwareImageView(context),
                    LayoutParams(itemSize, itemSize)
                )
            }
        } else if (count > 0) {
            removeViews(count - 1, childCount - count)
        } else {
            removeAllViews()
        }
        // Every remaining child's image is reset to null.
        children.forEach {
            (it as? SoftwareImageView)?.setImageDrawable(null)
        }
    }

    fun setMask(@DrawableRes resId: Int) {
        // Both bitmaps are rasterized from the same drawable. The overlap bitmap is larger by
        // spacing on each side, so the cut-out leaves a spacing-wide gap.
        maskBitmap = ResourcesCompat.getDrawable(resources, resId, null)?.toBitmap(itemSize, itemSize)
        overlapBitmap =
            ResourcesCompat.getDrawable(resources, resId, null)?.toBitmap(itemSize + spacing * 2, itemSize + spacing * 2)
    }

    /**
     * Children are drawn into a bitmap-backed software Canvas, which cannot draw HARDWARE-config
     * bitmaps. Such bitmaps are therefore copied to ARGB_8888 when set.
     */
    class SoftwareImageView(context: Context) : AppCompatImageView(context, null) {
        override fun setImageBitmap(bitmap: Bitmap?) {
            super.setImageBitmap(
                if (bitmap != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    bitmap.config == Bitmap.Config.HARDWARE
                ) {
                    bitmap.copy(Bitmap.Config.ARGB_8888, false)
                } else {
                    bitmap
                }
            )
        }

        override fun setImageDrawable(drawable: Drawable?) {
            // Only BitmapDrawable holding a HARDWARE bitmap is rewrapped around an ARGB_8888 copy;
            // other drawables pass through unchanged.
            val copy = if (drawable is BitmapDrawable) {
                with (drawable.bitmap) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                        config == Bitmap.Config.HARDWARE
                    ) {
                        val newBitmap = drawable.bitmap.copy(Bitmap.Config.ARGB_8888, false)
                        BitmapDrawable(context.resources, newBitmap)
                    } else {
                        drawable
                    }
                }
            } else {
                drawable
            }
            super.setImageDrawable(copy)
        }
    }
}
