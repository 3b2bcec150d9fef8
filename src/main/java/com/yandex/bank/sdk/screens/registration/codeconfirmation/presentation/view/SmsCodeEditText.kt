/*
 * Shows an SMS code as a row of fixed-width cells, drawing each typed character centred in its own
 * cell plus a blinking cursor, in place of the normal EditText text. setCodeLength rebuilds the
 * cell rectangles and the input length limit, then requests layout. onMeasure sizes the view from
 * the code length and fills in those rectangles. onDraw reads them to place characters and the
 * cursor. A coroutine started on attach flips cursorVisible every 600 ms and redraws. Under tests
 * the cursor is hidden.
 */
package com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.yandex.bank.core.utils.ext.view.getColorFromAttr
import dimens.dpToPx
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.yandex.mobile.gasstations.R
import viewscope.viewScope
import testing.isRunningTest

/**
 * initialize view:
 * 1. set code length
 */
@SuppressLint("ClickableViewAccessibility")
internal class SmsCodeEditText(context: Context, attributeSet: AttributeSet?) :
    AppCompatEditText(context, attributeSet, 0) {

    private val cellSpacing = 4.dpToPx
    /**
     * Each cell is as wide as the widest digit in the current paint plus half the spacing; e.g.
     * widest digit 20 px and spacing 8 px give 24 px cells.
     */
    private val cellWidth = "0123456789".maxOf { numericSymbol ->
        paint.measureText("$numericSymbol").toInt()
    } + cellSpacing / 2
    /**
     * Since this equals initialCodeLength, the setCodeLength call in init returns early, so
     * cellBounds stays empty and no length filter is set until another length is given.
     */
    private var codeLength = initialCodeLength
    private var cellBounds: List<RectF> = emptyList()
    private val textBounds = Rect()
    private val cursorPaint: Paint
    private val cursorRect = RectF()
    private val cursorWidth = 1.dpToPx
    private var cursorVisible = true

    init {
        setCodeLength(codeLength)
        cursorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = getColorFromAttr(R.attr.bankColor_textIcon_primary)
        }

        // Returning false lets the normal EditText touch handling (focus, selection) still run
        // after performClick.
        setOnTouchListener { view, _ ->
            view.performClick()
            return@setOnTouchListener false
        }

        // The blink loop never toggles the flag under tests, so the cursor stays hidden there.
        if (isRunningTest) {
            cursorVisible = false
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Blinks the cursor while the view is attached
        viewScope.launch {
            while (true) {
                if (!isRunningTest) {
                    cursorVisible = !cursorVisible
                }
                invalidate()
                delay(600L)
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        paint.color = currentTextColor

        // Only the first min(codeLength, length) characters are drawn, one per cell; super.onDraw
        // is not called, so the built-in text is never drawn.
        text.toString().substring(0, codeLength.coerceAtMost(length())).forEachIndexed { charIndex, char ->
            val charString = "$char"
            val rect = cellBounds[charIndex]

            paint.getTextBounds(charString, 0, 1, textBounds)

            val textX = rect.left + rect.width() / 2 - paint.measureText(charString) / 2
            // Places the baseline so the glyph's bounding box sits centred in the cell;
            // subtracting textBounds.bottom corrects for parts below the baseline.
            val textY = rect.top + rect.height() / 2 + textBounds.height() / 2 - textBounds.bottom
            canvas?.drawText(charString, textX, textY, paint)
        }

        if (cursorVisible && hasFocus()) {
            val cursorCellIndex = selectionStart.coerceAtMost(codeLength - 1)
            val cellBounds = cellBounds[cursorCellIndex]
            val cursorTextSize = paint.fontSpacing
            cursorRect.apply {
                top = cellBounds.top + cellBounds.height() / 2 - cursorTextSize / 2
                bottom = top + cursorTextSize
                left = cellBounds.left
                if (text?.isEmpty() == true) left = this@SmsCodeEditText.cellBounds.firstOrNull()?.left ?: 0f
                if (selectionStart == codeLength) left = this@SmsCodeEditText.cellBounds.lastOrNull()?.right ?: 0f
                right = left + cursorWidth
            }
            canvas?.drawRect(cursorRect, cursorPaint)
        }
    }

    /**
     * Ignores the measure specs: width is all cells plus start and end padding, e.g. 6 cells × (24
     * + 8) = 192 px plus padding; height is 1.1 × the font height.
     */
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val verticalPadding = paddingStart + paddingEnd
        val cellsTotalWidth = codeLength * (cellWidth + cellSpacing)
        val width = cellsTotalWidth + verticalPadding
        val fontMetrics = paint.fontMetrics
        val height = (fontMetrics.descent - fontMetrics.ascent) * 1.1f
        setMeasuredDimension(width, height.toInt())

        val cellTop = 0f
        val cellBottom = measuredHeight.toFloat()
        var left = paddingStart.toFloat()
        // Lays cells left to right from paddingStart, each spanning the full measured height.
        cellBounds.forEach {
            it.top = cellTop
            it.bottom = cellBottom
            it.left = left
            it.right = left + cellWidth
            left += (cellWidth + cellSpacing).toFloat()
        }
    }

    /**
     * Same length is a no-op. Otherwise new empty rects are created, input is capped at codeLength
     * characters, and requestLayout makes onMeasure position the rects.
     */
    fun setCodeLength(codeLength: Int) {
        if (this.codeLength == codeLength) {
            return
        }

        this.codeLength = codeLength
        cellBounds = buildList {
            repeat(codeLength) { add(RectF()) }
        }
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(this.codeLength))
        requestLayout()
    }

    companion object {
        const val initialCodeLength = 0
    }
}
