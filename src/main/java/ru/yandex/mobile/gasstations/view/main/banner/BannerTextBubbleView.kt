/*
 * Draws wrapped, centered text over a BubbleBackgroundDrawable, keeping the measured width and
 * deriving the height from the text. onMeasure builds the StaticLayout and sizes the background,
 * and onDraw paints the background and then the text. Changing text therefore goes through
 * requestLayout, so the layout is rebuilt before the next draw.
 */
package ru.yandex.mobile.gasstations.view.main.banner

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.View
import androidx.core.graphics.withTranslation
import metrics.Dimens
import theme.isNightMode

/**
 * Текст в пузыре с тенью, динамически настраиваемый под размер, на который его установили.
 */
internal class BannerTextBubbleView(
    context: Context,
) : View(context) {

    /**
     * Null until the first measure pass; before that, onDraw paints only the background.
     */
    private var layout: StaticLayout? = null

    private val background = BubbleBackgroundDrawable(context)

    var text = ""
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    /**
     * Inner gap between the bubble edge and the text, in whole pixels.
     */
    private val padding = (5 * Dimens.density).toInt()

    override fun onDraw(canvas: Canvas) {
        // The paint is shared by all instances, so its color is reset on every draw to contrast
        // with the bubble fill, which uses the opposite colors.
        textPaint.value.color = if (context.isNightMode) Color.BLACK else Color.WHITE
        background.draw(canvas)
        layout
            ?.apply {
                // Centers within the height minus one PADDING, which lifts the text off the tail
                // area below the bubble body.
                canvas.withTranslation(
                    x = ((measuredWidth - width) / 2).toFloat(),
                    y = ((measuredHeight - BubbleBackgroundDrawable.PADDING - height) / 2).toFloat(),
                    block = this::draw
                )
            }
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Wrap width, e.g. at density 2 (PADDING 8, padding 10) a 200 px view wraps text at 200 −
        // 16 − 20 = 164 px.
        val layout = StaticLayout(
            text,
            textPaint.value,
            (measuredWidth - BubbleBackgroundDrawable.PADDING * 2) - padding * 2,
            Layout.Alignment.ALIGN_CENTER,
            1f,
            1f,
            false
        )
        // A 30 px text block gives 30 + 24 + 20 = 74 px: two PADDINGs for the body edges, one for
        // the tail, plus the inner padding.
        setMeasuredDimension(
            measuredWidth,
            layout.height + BubbleBackgroundDrawable.PADDING * 3 + padding * 2
        )
        background.setBounds(0, 0, measuredWidth, measuredHeight)
        this.layout = layout
    }

    private companion object {
        val textPaint = lazy {
            TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.FILL
                textSize = 12f * Dimens.density
            }
        }
    }
}
