/*
 * Receives bitmaps from Glide, resizes them by half the screen density and puts the result into
 * the target ImageView.
 */
package ru.elranor.android.sdk.navigator.view.views.menu.ui

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import metrics.Dimens
import tint.applyTintColor

/**
 * Shows the loaded bitmap scaled by half of [Dimens.density], tinting the view if requested.
 */
internal class ScaledBitmapTarget(
    private val view: ImageView,
    private val applyTint: Boolean,
) : CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // With a density of 3 the factor is 1.5, so a 100×40 bitmap becomes 150×60; toInt
        // truncates fractional sizes.
        Bitmap.createScaledBitmap(
            resource,
            (resource.width * (Dimens.density / 2f)).toInt(),
            (resource.height * (Dimens.density / 2f)).toInt(),
            true
        ).also { bitmap ->
            view.setImageBitmap(bitmap)
            if (applyTint) view.applyTintColor()
        }
    }

    /**
     * Nothing is done when the load is cleared, so the view keeps its last bitmap.
     */
    override fun onLoadCleared(placeholder: Drawable?) = Unit
}
