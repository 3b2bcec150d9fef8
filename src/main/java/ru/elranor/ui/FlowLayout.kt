/*
 * onMeasure and onLayout walk the children with the same wrapping rule. That way the rows counted
 * while measuring match the rows that are placed. GONE children take no space and start no row. A
 * break needs x > 0, so a child wider than the whole line still gets a row of its own and does not
 * cause an empty one.
 */
package ru.elranor.ui

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import kotlin.math.max

/**
 * Lays its children out left to right, starting a new line when the next child does not fit;
 * [itemSpacing] pixels go between children on a line and [lineSpacing] between lines.
 */
class FlowLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    var itemSpacing = 0
    var lineSpacing = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        // Under an UNSPECIFIED width nothing wraps, so all children are measured on one line.
        val limited = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
        var x = 0
        var y = 0
        var lineHeight = 0
        var widest = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // With maxWidth 100, itemSpacing 10 and two children 60 wide, the first ends at x 70.
            // Then 70 + 60 > 100, so the second starts a new row.
            if (limited && x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += lineHeight + lineSpacing
                lineHeight = 0
            }
            x += child.measuredWidth
            // widest is taken before the spacing is added, so trailing spacing never widens the
            // view.
            widest = max(widest, x)
            x += itemSpacing
            lineHeight = max(lineHeight, child.measuredHeight)
        }
        setMeasuredDimension(
            resolveSize(widest + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(y + lineHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxWidth = r - l - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            // Layout always wraps against the width actually given, whatever the measure mode was.
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += lineHeight + lineSpacing
                lineHeight = 0
            }
            child.layout(paddingLeft + x, paddingTop + y, paddingLeft + x + child.measuredWidth, paddingTop + y + child.measuredHeight)
            x += child.measuredWidth + itemSpacing
            lineHeight = max(lineHeight, child.measuredHeight)
        }
    }
}
