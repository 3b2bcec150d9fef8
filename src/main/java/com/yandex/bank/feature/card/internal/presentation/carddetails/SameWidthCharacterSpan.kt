package com.yandex.bank.feature.card.internal.presentation.carddetails

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan
import kotlin.math.ceil

/**
 * Draws each character of its text in a cell as wide as the widest of them, centred, so that card numbers line up
 * digit under digit.
 */
internal class SameWidthCharacterSpan : ReplacementSpan() {

    fun measureCharWidth(paint: Paint, character: Char): Int = ceil(paint.measureText(character.toString())).toInt()

    private fun cellWidth(paint: Paint, text: CharSequence, start: Int, end: Int): Int =
        text.subSequence(start, end).map(WidestCharacterAndWidthLambda(this, paint)).maxOfOrNull { it.second } ?: 0

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        fm?.let { paint.getFontMetricsInt(it) }
        return cellWidth(paint, text, start, end) * (end - start)
    }

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val cell = cellWidth(paint, text, start, end)
        for (i in start until end) {
            val width = paint.measureText(text, i, i + 1)
            canvas.drawText(text, i, i + 1, x + (i - start) * cell + (cell - width) / 2, y.toFloat(), paint)
        }
    }
}
