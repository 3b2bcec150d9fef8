/*
 * Measures a view around the plus glyph drawable. Its width and height resolve from the glyph's
 * smaller intrinsic dimension against the measure specs. At construction it reads a font resource
 * at index 0 and a text size at index 1 from styled attributes into textPaint and textSize.
 * measureDimension is the shared rule that turns a desired size and a MeasureSpec into the
 * measured size.
 */
package com.yandex.plus.ui.core

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat
import ru.yandex.mobile.gasstations.R
import styleable.ActivityDrawables
import utils.DimensionUtils2
import kotlin.math.min

class PlusPanelBalanceTextView(context: Context, attrs: AttributeSet?) : View(context, attrs, 0, 0) {

    /**
     * Defaults to 32dp converted to pixels; overridden by the styled text size attribute if
     * present.
     */
    private var textSize = defaultSize

    private var glyphSize: Int = 0

    var balanceText = ""
        private set

    private val textPaint = Paint()

    init {
        // The double-bang throws if the glyph drawable cannot be loaded.
        val plusGlyph = AppCompatResources.getDrawable(context, R.drawable.plus_sdk_ic_plus_glyph_badge_big)!!
        val paint = Paint()
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        val shaderPaint = Paint()

        DimensionUtils2.withStyledAttributes(this, attrs, ActivityDrawables.balanceTextViewAttrs) { typedArray: TypedArray ->
            val textStyleResId = typedArray.getResourceId(0, 0)
            // Resource id 0 means the attribute is unset, so the paint keeps its default typeface.
            if (textStyleResId > 0) {
                textPaint.typeface = ResourcesCompat.getFont(context, textStyleResId)
            }
            // getDimension returns the current default when the attribute is missing.
            textSize = typedArray.getDimension(1, textSize)
        }

        PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        // The smaller intrinsic side, so the glyph fits a square of this size.
        glyphSize = min(plusGlyph.intrinsicHeight, plusGlyph.intrinsicWidth)
    }

    /**
     * Resolves [desiredSize] against [measureSpec], passing the spec's size to [onAvailableSize] first.
     */
    fun measureDimension(desiredSize: Int, measureSpec: Int, onAvailableSize: ((Int) -> Unit)?): Int {
        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)
        // The callback always receives the spec size, even in UNSPECIFIED mode where it is usually
        // meaningless.
        onAvailableSize?.invoke(size)
        // Example with desired 40: AT_MOST 30 gives 30, EXACTLY 50 gives 50, UNSPECIFIED gives 40.
        return when (mode) {
            MeasureSpec.AT_MOST -> min(desiredSize, size)
            MeasureSpec.EXACTLY -> size
            else -> desiredSize
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val minW: Int = 0 + glyphSize

        val w: Int = measureDimension(minW, widthMeasureSpec) { width: Int ->
            val chosenWidth = defaultSize
        }
        val h: Int = measureDimension(glyphSize, heightMeasureSpec, null)
        setMeasuredDimension(w, h)
    }

    override fun onDraw(canvas: Canvas) {
    }

    companion object {
        /**
         * Computed once from system display metrics rather than this view's context, shared by all
         * instances.
         */
        val defaultSize =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, Resources.getSystem().displayMetrics)
    }
}
