/*
 * Sets up an image view as a ready-made close button entirely in its constructor. It gets a
 * borderless ripple from the theme, even padding from a dimension resource, a centred cross icon
 * and an accessibility label, and it is made clickable and focusable.
 */
package com.yandex.bank.widgets.common

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.yandex.passport.R

class CloseButtonView(
    context: Context,
    attrs: AttributeSet?,
) : AppCompatImageView(context, attrs, 0) {

    init {
        val outValue = TypedValue()
        // resolveRefs true follows attribute references, so resourceId holds the final drawable
        // used as the background below.
        this.context.theme.resolveAttribute(
            /* attr = */ R.attr.selectableItemBackgroundBorderless,
            /* outValue = */ outValue,
            /* resolveRefs = */ true,
        )
        // getDimension returns pixels as a float, and toInt truncates any fraction.
        val padding = resources
            .getDimension(ru.yandex.mobile.gasstations.R.dimen.bank_sdk_close_button_view_padding).toInt()
        setPadding(
            /* left = */ padding,
            /* top = */ padding,
            /* right = */ padding,
            /* bottom = */ padding
        )
        background = ContextCompat.getDrawable(this.context, outValue.resourceId)
        setImageDrawable(
            AppCompatResources.getDrawable(this.context, ru.yandex.mobile.gasstations.R.drawable.bank_sdk_ic_cross)
        )
        // CENTER draws the cross at its intrinsic size inside the padding, without scaling it.
        scaleType = ScaleType.CENTER
        contentDescription = resources
            .getString(ru.yandex.mobile.gasstations.R.string.bank_sdk_common_accessibility_close_title)
        isClickable = true
        isFocusable = true
    }

}
