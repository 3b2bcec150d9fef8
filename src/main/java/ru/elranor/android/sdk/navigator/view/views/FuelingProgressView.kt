/*
 * Draws a rounded-clipped container that shows a scrolling wave image rising to a fill fraction,
 * plus an optional thin horizontal stop line at another fraction. Measurement and corner changes
 * rebuild one shared clip path, and both the view's own drawing and its children's drawing are
 * clipped to it. updateWaveProgress works only after the view has been measured, because each
 * offset is derived from measuredHeight. The wave child is looked up once through a per-id cache,
 * and its animation is cancelled when the view is detached.
 */
package ru.elranor.android.sdk.navigator.view.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import colors.resolveColor
import ru.elranor.ui.scrollingimage.ScrollingImageView
import ru.elranor.utils.extensions.hide
import ru.elranor.utils.extensions.isVisible
import ru.elranor.utils.extensions.show
import ru.yandex.mobile.gasstations.R
import metrics.Dimens
import kotlin.math.min

class FuelingProgressView(context: Context, attr: AttributeSet?) : FrameLayout(context, attr) {

    /**
     * Drawable resource for the wave image; 0 means none, so the wave keeps its current drawable.
     */
    var waveDrawable: Int = 0
        set(value) {
            field = value
            if (field != 0) {
                findWaveView().setDrawable(field)
            }
        }

    /**
     * Fill fraction measured from the bottom where the stop line sits; the line is drawn only for
     * values strictly between 0 and 1.
     */
    var stopLineProgress: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    private val bounds = RectF()

    private val clipPath = Path()

    /**
     * Corner radius of the clip shape; the path is rebuilt at once from the current measured size,
     * which is 0 before the first measure.
     */
    var corners = 0f
        set(value) {
            field = value
            updateClipPath()
        }

    /**
     * Maps view ids to views already found, so repeated lookups skip findViewById.
     */
    private val viewCache = mutableMapOf<Int, View>()

    fun findWaveView(): ScrollingImageView = findCachedView(R.id.wave)

    init {
        // The wave starts hidden so it first appears from the bottom on the first progress update.
        inflate(context, R.layout.tanker_view_wave_background, this)
        findWaveView().setSpeed(5f)
        findWaveView().hide()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        bounds.set(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())

        // The clip path depends on the size, so it has to follow each measure pass.
        updateClipPath()
    }

    /**
     * Created on first draw; the color is resolved then, and the stroke is one density unit wide.
     */
    private val stopLinePaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = context.resolveColor(R.color.tanker_textColorAlpha100)
            strokeWidth = Dimens.density * 1
        }
    }

    private fun drawStopLine(canvas: Canvas) {
        if (stopLineProgress > 0f && stopLineProgress < 1f) {
            // Y counts down from the top: height 200 and progress 0.25 give y = 150.
            val lineY = measuredHeight * (1 - stopLineProgress)
            canvas.drawLine(
                0f,
                (measuredHeight * (1 - stopLineProgress)),
                measuredWidth.toFloat(),
                lineY + 1 * Dimens.density,
                stopLinePaint
            )
        }
    }

    override fun onDraw(canvas: Canvas) {
        try {
            canvas.save()
            canvas.clipPath(clipPath)
            super.onDraw(canvas)
            drawStopLine(canvas)
        } finally {
            canvas.restore()
        }
    }

    /**
     * Children such as the wave are clipped here too, and the stop line is drawn after them so it
     * sits on top; restore in finally keeps the clip from leaking to later drawing.
     */
    override fun dispatchDraw(canvas: Canvas) {
        try {
            canvas.save()
            canvas.clipPath(clipPath)
            super.dispatchDraw(canvas)
            drawStopLine(canvas)
        } finally {
            canvas.restore()
        }
    }

    override fun onDetachedFromWindow() {
        hide()
        findWaveView().animate().cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Reset first, otherwise each call would add another rectangle to the path.
     */
    private fun updateClipPath() {
        clipPath.reset()
        bounds.set(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
        clipPath.addRoundRect(bounds, corners, corners, Path.Direction.CW)
        clipPath.close()
    }

    fun updateWaveProgress(progress: Float) {
        // Calls made before measurement are ignored, since every offset depends on the height.
        if (measuredHeight > 0) {
            // Only the upper bound is clamped, so values above 1 fill to the top.
            val progressSafe = min(progress, 1f)
            val waveView = findWaveView()
            if (!waveView.isVisible()) {
                waveView.translationY = measuredHeight.toFloat()
                waveView.show()
            }
            show()

            // The wave stops 8 dp above the fill level: height 200, progress 0.5 and density 2
            // give 200 - 100 - 16 = 84.
            val targetPosition = measuredHeight - (measuredHeight * progressSafe) - 8 * Dimens.density
            // The wave is positioned on first show, so its current offset is always the start
            val current = waveView.translationY
            waveView.animate()
                .setDuration(1_000)
                .translationYBy(targetPosition - current)
                .start()
        }
    }

    /**
     * Only non-null results are cached, so an id that is missing is searched again on each call;
     * the cast to T is unchecked.
     */
    private fun <T : View> findCachedView(id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<T>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }
}
