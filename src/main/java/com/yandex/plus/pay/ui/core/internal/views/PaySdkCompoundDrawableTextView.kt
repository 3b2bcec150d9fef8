package com.yandex.plus.pay.ui.core.internal.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.DrawableRes
import ru.yandex.mobile.gasstations.R

// Resizes compound drawables at runtime to the size given in the view's attributes.
internal class PaySdkCompoundDrawableTextView(
    context: Context,
    set: AttributeSet?,
) : TextView(context, set, 0, 0) {

    private val drawableWidth: Int
    private val drawableHeight: Int
    private val keepAspectRatio: Boolean

    init {
        // Attributes are read by index in the styleable array: 0 is height, 1 is width, 2 is the
        // keep-aspect flag.
        val attributes = context.obtainStyledAttributes(set, R.styleable.PaySdkCompoundDrawableTextView, 0, 0)
        drawableWidth = attributes.getDimensionPixelSize(1, 0)
        drawableHeight = attributes.getDimensionPixelSize(0, 0)
        keepAspectRatio = attributes.getBoolean(2, false)
        attributes.recycle()
        // Drawables declared in XML are already attached by the TextView constructor, so they are
        // resized here once.
        applyDrawableBounds()
    }


    private fun applyDrawableBounds() {
        val drawables = compoundDrawablesRelative
        for (drawable in drawables.filterNotNull()) {
            val newBounds = drawable.bounds
            val origW = newBounds.width()
            val origH = newBounds.height()
            // A size of 0 or less means unset and keeps the drawable's current side.
            val newWidth = if (drawableWidth > 0) drawableWidth else origW
            val newHeight = if (drawableHeight > 0) drawableHeight else origH

            // The origH > 0 check avoids dividing by zero. Example: a 40x20 drawable with width
            // and height both 30 is a tie, so the else branch gives 60x30.
            val (calculatedWidth, calculatedHeight) = if (keepAspectRatio && origH > 0) {
                val aspect = origW.toDouble() / origH
                // Keep the larger target side and derive the other one from the original aspect ratio.
                if (newWidth > newHeight) {
                    newWidth to (newWidth / aspect).toInt()
                } else {
                    (newHeight * aspect).toInt() to newHeight
                }
            } else {
                newWidth to newHeight
            }

            // Left and top stay fixed; only right and bottom move.
            newBounds.right = newBounds.left + calculatedWidth
            newBounds.bottom = newBounds.top + calculatedHeight
            drawable.bounds = newBounds
        }
        // Set the drawables again so that the updated bounds take effect.
        setCompoundDrawablesRelative(
            drawables[0],
            drawables[1],
            drawables[2],
            drawables[3]
        )
    }

    /**
     * Sets drawable at a given [drawableRes] to `drawableEnd`.
     */
    fun setDrawableEnd(@DrawableRes drawableRes: Int) {
        // Intrinsic bounds undo any earlier resizing, and the zeros clear the other three
        // drawables. The custom size must then be applied again.
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, drawableRes, 0)
        applyDrawableBounds()
    }
}
