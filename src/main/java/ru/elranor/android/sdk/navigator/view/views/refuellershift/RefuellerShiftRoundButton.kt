/*
 * Round button made of an icon and a title inflated from a layout. It can be set up from XML
 * attributes in StyleableAttrs.refuellerShiftRoundButton or later through its setters.
 */
package ru.elranor.android.sdk.navigator.view.views.refuellershift

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import kotlinx.android.synthetic.main.tanker_btn_going_on_shift_round.view.tankerIv
import kotlinx.android.synthetic.main.tanker_btn_going_on_shift_round.view.tankerTitleTv
import ru.yandex.mobile.gasstations.R
import styleable.StyleableAttrs

internal class RefuellerShiftRoundButton(
    context: Context,
    attributeSet: AttributeSet?,
) : FrameLayout(context, attributeSet) {

    init {
        inflate(context, R.layout.tanker_btn_going_on_shift_round, this)

        with(context.theme.obtainStyledAttributes(
            attributeSet,
            StyleableAttrs.refuellerShiftRoundButton,
            0, 0
        )) {
            // Attributes are read by index: 1 is the image, 2 is the title and 0 is the icon's
            // start padding. A resource id of 0 means unset and is skipped.
            val image = getResourceId(1, 0)
            if (image > 0) {
                setImageRes(image)
            }
            val titleResId = getResourceId(2, 0)
            if (titleResId > 0) {
                setTitle(titleResId)
            }
            // Padding is always applied and defaults to 0. getDimension returns pixels as a float,
            // and toInt truncates it, e.g. 10.8 becomes 10.
            val iconPaddingStart = getDimension(0, 0f)
            setIconPaddingStart(iconPaddingStart.toInt())
        }
    }

    internal fun setTitle(@StringRes resId: Int) {
        tankerTitleTv.setText(resId)
    }

    /**
     * This sets all four paddings of the icon, so any top, end or bottom padding is reset to 0.
     */
    internal fun setIconPaddingStart(padding: Int) {
        tankerIv.setPadding(padding, 0, 0, 0)
    }

    internal fun setText(text: String) {
        tankerTitleTv.text = text
    }

    internal fun setImageRes(@DrawableRes resId: Int) {
        tankerIv.setImageResource(resId)
    }
}
