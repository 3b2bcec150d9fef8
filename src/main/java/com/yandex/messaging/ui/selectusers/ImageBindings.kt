/*
 * Hands an image view a drawable resource id, as a plain function that callers can reference.
 */
package com.yandex.messaging.ui.selectusers

import android.widget.ImageView
import androidx.annotation.DrawableRes

object ImageBindings {
    fun setImageResource(view: ImageView, @DrawableRes id: Int) = view.setImageResource(id)
}
