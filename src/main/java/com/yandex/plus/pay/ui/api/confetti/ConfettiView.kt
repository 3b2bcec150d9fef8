/*
 * Draws confetti particles held in parallel per-index lists of color, position, rotation and
 * shape, caps them with one view-wide alpha, and fades each one as it nears the bottom of the
 * canvas. In the nested Emitter, placeParticle resets one particle just above the top edge. It
 * stores values drawn from the wind's speed ranges in startPoints at the same index.
 */
package com.yandex.plus.pay.ui.api.confetti

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import colorutils.copyTransparent
import confetticonfig.ConfettiConfig
import confettistate.State
import kotlin.random.Random
import randomutils.nextInRange

public class ConfettiView(
    context: Context,
    attrs: AttributeSet?
) : View(context, attrs) {
    private companion object {
        /**
         * Particles lower than this fraction of the canvas height start to fade.
         */
        const val FADE_THRESHOLD = 0.8
    }

    private val paint = Paint().apply { style = Paint.Style.FILL }

    private var colors = intArrayOf()
    private var positions = listOf<PointF>()
    private var rotations = intArrayOf()
    private var alpha = 255
    private var shapes = listOf<Path>()

    override fun onDraw(canvas: Canvas) {
        // The count comes from colors, so positions, rotations and shapes must each hold at least
        // as many entries, or indexing throws.
        for (i in colors.indices) {
            val position = positions[i]
            val x = position.x
            val y = position.y

            // Particles fade out over the bottom part of the canvas below the threshold.
            val fadingAlpha = if (y > canvas.height * FADE_THRESHOLD) {
                // Example: a height of 1000 and a y of 900 give (1000 - 900) / 200 = 0.5, so the
                // alpha is 127. A y past the bottom gives a negative value, which is clamped to 0.
                val progress = (canvas.height - y) / (canvas.height * (1.0 - FADE_THRESHOLD))
                (255 * progress).toInt().coerceAtLeast(0)
            } else {
                255
            }

            val colorAlpha = fadingAlpha.coerceAtMost(alpha)
            paint.color = colors[i].copyTransparent(colorAlpha)

            // Each save is restored in a finally block, so a draw that throws cannot leave the
            // translation or rotation applied to later particles.
            val state = canvas.save()
            canvas.translate(x, y)
            try {
                val rotation = rotations[i].toFloat()
                val rotationState = canvas.save()
                // After the translate, (0, 0) is the particle's position, so the shape spins about
                // itself; the angle is in degrees.
                canvas.rotate(rotation, 0F, 0F)
                try {
                    canvas.drawPath(shapes[i], paint)
                } finally {
                    canvas.restoreToCount(rotationState)
                }
            } finally {
                canvas.restoreToCount(state)
            }
        }
    }

    internal class Emitter {

        var state: State = State()

        var confettiView: ConfettiView? = null
        var animator: ValueAnimator? = null
        var activeIndices = mutableSetOf<Int>()

        /**
         * Indexed like the view's positions, and must be at least as long before placeParticle
         * runs.
         */
        var startPoints: List<Point> = listOf()

        // Places a particle just above the top edge: every third one at the left edge,
        // the next at the right edge, the rest at a random x moving in a random direction.
        fun placeParticle(confetti: ConfettiView, wind: ConfettiConfig, idx: Int) {
            val random = Random.Default
            val xWidth = random.nextInRange(wind.horizontalSpeed)
            val ySpan = random.nextInRange(wind.verticalSpeed)

            confetti.positions[idx].y = -wind.startOffset.toFloat()
            startPoints[idx].y = ySpan

            // Example: idx 4 gives 1, so the particle starts at the right edge with an x value of
            // -xWidth.
            when (idx % 3) {
                0 -> {
                    confetti.positions[idx].x = 0F
                    startPoints[idx].x = xWidth
                }

                1 -> {
                    confetti.positions[idx].x = confetti.width.toFloat()
                    startPoints[idx].x = -xWidth
                }

                else -> {
                    confetti.positions[idx].x = random.nextFloat() * confetti.width
                    startPoints[idx].x = xWidth * if (random.nextBoolean()) 1 else -1
                }
            }
        }

        internal fun interface Callback {
            fun onComplete()
        }

    }
}
