/*
 * Clips the offers list to a rounded rectangle of a chosen radius through the view's outline.
 */
package ru.elranor.android.sdk.navigator.view.views.fueloffers

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.recyclerview.widget.RecyclerView

/** The list of a column's fuels, clipped to rounded corners. */
class OffersRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    /**
     * getOutline reads the view's width and height each time it is called, so the rounding follows
     * resizes; a second call replaces the provider and its radius.
     */
    fun setCorners(radius: Float) {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) =
                outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
        clipToOutline = true
    }
}
