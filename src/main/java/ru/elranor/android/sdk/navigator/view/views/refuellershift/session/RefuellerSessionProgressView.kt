/*
 * Draws a horizontal progress bar made of a past segment, a dot and a remaining segment. onMeasure
 * sizes the dot as a square of the view height, and onDraw reads those bounds, so drawing relies
 * on a prior measure pass. Setting progress redraws the view, and the value is used as a fraction
 * of the width without clamping.
 */
package ru.elranor.android.sdk.navigator.view.views.refuellershift.session

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.withTranslation
import resources.ColorResolver
import metrics.Dimens
import ru.yandex.mobile.gasstations.R
import kotlin.math.max

internal class RefuellerSessionProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Setting this triggers a redraw through invalidate().
     */
    var progress = 0.4f
        set(value) {
            field = value
            invalidate()
        }

    private val pastDrawable: Drawable by lazy { ColorResolver.resolveDrawable(context, R.drawable.tanker_bg_shift_progress_past) }
    private val remainDrawable: Drawable by lazy { ColorResolver.resolveDrawable(context, R.drawable.tanker_bg_shift_progress_remain) }
    private val dotDrawable: Drawable by lazy { ColorResolver.resolveDrawable(context, R.drawable.tanker_bg_shift_progress_dot) }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The extra 2dp leaves a 1dp gap on each side of the dot.
        val dotSize = dotDrawable.bounds.width() + 2f * Dimens.dp
        // Taking dp as 1px, width 100 and height 10 with progress 0.4 give dotSize 12 and a past
        // width of 28; the max keeps the width from going negative at low progress.
        val pastWidth = max(measuredWidth * progress - dotSize, 0f)
        pastDrawable.setBounds(0, 0, pastWidth.toInt(), measuredHeight - (4f * Dimens.dp).toInt())
        // The remaining segment fills from the end of the dot to the right edge, 60px in the
        // example.
        remainDrawable.setBounds(0, 0, (measuredWidth - pastWidth - dotSize).toInt(), measuredHeight - (4f * Dimens.dp).toInt())

        // Both bars are 4dp shorter than the view and shifted down 2dp, so they sit centred inside
        // the dot's height.
        canvas.withTranslation(0f, 2f * Dimens.dp) {
            pastDrawable.draw(this)
        }

        canvas.withTranslation(pastWidth + 1f * Dimens.dp, 0f) {
            dotDrawable.draw(this)
        }

        canvas.withTranslation(pastWidth + dotSize, 2f * Dimens.dp) {
            remainDrawable.draw(this)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        dotDrawable.setBounds(0, 0, measuredHeight, measuredHeight)
    }
}
