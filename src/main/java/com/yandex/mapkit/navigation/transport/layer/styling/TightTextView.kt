/*
 * Narrows a multi-line text view to the width of its widest laid-out line when the parent does not
 * fix the width. This removes the empty trailing space that wrapped text otherwise leaves. The
 * first measure pass builds the layout, and a second pass runs only when a tighter width is found.
 */
package com.yandex.mapkit.navigation.transport.layer.styling

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class TightTextView : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr)

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // With an EXACTLY spec the parent dictates the width, so no narrowing is tried.
        if (widthMode != MeasureSpec.EXACTLY) {
            val linesCount = layout.lineCount
            // Single-line text already measures to its own width, so only wrapped text is checked.
            if (linesCount > 1) {
                // For example, lines of 120.7 and 90 px with 8 px padding on each side give 120 +
                // 16 = 136.
                val maxWidth = (0 until linesCount).map {
                    layout.getLineWidth(it)
                }.maxOrNull()!!.toInt() +
                        paddingLeft + paddingRight
                // Remeasuring under AT_MOST lets the text rewrap inside the tighter bound while
                // the height spec stays unchanged.
                if (maxWidth < measuredWidth) {
                    super.onMeasure(
                        MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                        heightMeasureSpec
                    )
                }
            }
        }
    }
}
