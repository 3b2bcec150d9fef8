/*
 * Paints the text of a text view with a linear gradient. The constructor reads a color array and a
 * direction ordinal from styled attributes. onSizeChanged then turns them into a LinearGradient
 * shader that spans the view's current width or height. The shader is rebuilt only when the size
 * changes, so new values for gradientColors or gradientDirection take effect at the next size
 * change.
 */
package com.yandex.bank.widgets.common

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.yandex.bank.widgets.R

class GradientTextView @SuppressLint("CustomViewStyleable") @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, 0) {

    var gradientDirection: Direction? = Direction.LEFT
    var gradientColors: IntArray? = null

    init {
        context.obtainStyledAttributes(attrs, R.styleable.GradientTextView, 0, 0).apply {
            try {
                // Index 1: color array resource of the gradient
                val colorsResId = getResourceId(1, 0)
                if (colorsResId != 0) {
                    gradientColors = this@GradientTextView.resources.getIntArray(colorsResId)
                }
                // Index 2: ordinal of the gradient direction
                if (hasValue(2)) {
                    // An ordinal outside 0..3 throws here, and the empty catch swallows it. The
                    // direction stays LEFT, and any colors read just before are kept.
                    gradientDirection = Direction.values()[getInt(2, 0)]
                }
                // Index 0 is read but its value is not used
                if (hasValue(0)) {
                    getInt(0, 0)
                }
            } catch (e: Exception) {
            } finally {
                // Runs in finally, so the typed array is recycled even when reading an attribute
                // throws.
                recycle()
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // With no colors set, the paint keeps whatever shader it had, and the text is drawn
        // plainly if none was set.
        gradientColors?.let {
            // Gradient start x, start y, end x, end y
            val coordinates = when (gradientDirection) {
                Direction.TOP -> floatArrayOf(0f, h.toFloat(), 0f, 0f)
                Direction.RIGHT -> floatArrayOf(0f, 0f, w.toFloat(), 0f)
                Direction.BOTTOM -> floatArrayOf(0f, 0f, 0f, h.toFloat())
                // The gradient runs toward the named edge. For a width of 200, LEFT starts at
                // x=200 and ends at x=0, so the first color sits on the right. TOP likewise starts
                // at the bottom.
                Direction.LEFT -> floatArrayOf(w.toFloat(), 0f, 0f, 0f)
                // Reached only when gradientDirection has been set to null through its public
                // setter.
                null -> throw IllegalStateException(
                    "Unknown gradientDirection=${gradientDirection?.toString().orEmpty()}"
                )
            }
            // Null positions spread the colors evenly along the line. CLAMP repeats the end colors
            // beyond the start and end points.
            paint.shader = LinearGradient(
                coordinates[0],
                coordinates[1],
                coordinates[2],
                coordinates[3],
                it,
                null,
                Shader.TileMode.CLAMP
            )
        }
    }

    enum class Direction(val angle: Float) {
        LEFT(0f), TOP(90f), RIGHT(180f), BOTTOM(270f)
    }
}
