/*
 * Draws the avatar inside a circular clip and, when stroked, rings it. Padding shrinks the image,
 * and the gradient, drawn over the whole view first, shows in the gap.
 */
package com.yandex.plus.ui.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView

/** The user's round avatar; a Plus user's is ringed with the Plus gradient. */
class PlusAvatarImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private var gradient: Drawable? = null
    private var plusStroked = false
    private val strokeWidth = 2 * resources.displayMetrics.density

    init {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) = outline.setOval(0, 0, view.width, view.height)
        }
        clipToOutline = true
    }

    fun setGradientDrawable(drawable: Drawable) {
        gradient = drawable
        invalidate()
    }

    fun setPlusStroked(stroked: Boolean) {
        plusStroked = stroked
        // The inset is twice the stroke width: at density 3, strokeWidth is 6 px, so each side
        // pads 12 px.
        val inset = if (stroked) (2 * strokeWidth).toInt() else 0
        setPadding(inset, inset, inset, inset)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // With no gradient set, nothing is drawn behind, though the padding stays.
        if (plusStroked) gradient?.run {
            setBounds(0, 0, width, height)
            draw(canvas)
        }
        super.onDraw(canvas)
    }
}
