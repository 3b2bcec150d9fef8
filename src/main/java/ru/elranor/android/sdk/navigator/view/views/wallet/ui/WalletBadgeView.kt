/*
 * Shows a badge's text on a rounded background that is a gradient built from the badge's color
 * strings and direction. If the badge has no colors, or any color fails to parse, the view uses
 * one drawable shared by all badges instead. The text color is parsed from the badge too, and
 * falls back to a theme color. setBadge can be called again at any time and replaces both the
 * background and the text.
 */
package ru.elranor.android.sdk.navigator.view.views.wallet.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import contextutils.getColorCompat as resolveColor
import metrics.Dimens
import ru.elranor.android.sdk.navigator.models.data.Badge
import ru.yandex.mobile.gasstations.R

@SuppressLint("AppCompatCustomView")
class WalletBadgeView(context: Context, attrs: AttributeSet?) :
    TextView(context, attrs, 0, R.style.TankerTextMedium) {

    private companion object {

        /**
         * Rounded corner radius in pixels, for example 60 at density 2. It is shared by the
         * default drawable and every gradient drawable.
         */
        private val cornerRadius = 30f * Dimens.density

        /**
         * One drawable held in the companion and set on every badge that has no usable gradient
         * colors, so changing it changes all of them.
         */
        private val defaultBackground = GradientDrawable().apply {
            cornerRadius = WalletBadgeView.cornerRadius
        }

    }

    init {
        gravity = Gravity.CENTER
        // Converts 8 and 4 density units to pixels for the horizontal and vertical padding. toInt
        // truncates, so density 1.5 gives 12 and 6.
        with((8.0f * Dimens.density).toInt()) {
            val horizontalPadding = this
            with((4.0f * Dimens.density).toInt()) {
                val verticalPadding = this
                setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
            }
        }
    }

    fun setBadge(badge: Badge) {
        val gradientColors = badge.gradientColors
        // A null or empty color list, or one with an entry that cannot be parsed, falls back to the
        // shared default background.
        val gradientDrawable = if (gradientColors.isNullOrEmpty()) {
            defaultBackground
        } else runCatching {
            val ints = IntArray(gradientColors.size)
            for (i in gradientColors.indices) {
                ints[i] = Color.parseColor(gradientColors[i])
            }

            // As an expression without else, this when must cover every Badge.Direction, so adding
            // a direction requires a mapping here.
            val orientation = when (badge.direction) {
                Badge.Direction.RightLeft -> GradientDrawable.Orientation.RIGHT_LEFT
                Badge.Direction.BottomLeftTopRight -> GradientDrawable.Orientation.BL_TR
                Badge.Direction.BottomRightTopLeft -> GradientDrawable.Orientation.BR_TL
                Badge.Direction.BottomTop -> GradientDrawable.Orientation.BOTTOM_TOP
                Badge.Direction.LeftRight -> GradientDrawable.Orientation.LEFT_RIGHT
                Badge.Direction.TopLeftBottomRight -> GradientDrawable.Orientation.TL_BR
                Badge.Direction.TopRightBottomLeft -> GradientDrawable.Orientation.TR_BL
                Badge.Direction.TopBottom -> GradientDrawable.Orientation.TOP_BOTTOM
            }

            GradientDrawable(orientation, ints).apply {
                cornerRadius = WalletBadgeView.cornerRadius
            }
        }.getOrDefault(defaultBackground)

        background = gradientDrawable
        text = badge.text
        // A textColor that fails to parse gives null, which selects the theme color on the next
        // line.
        val color = runCatching { Color.parseColor(badge.textColor) }.getOrNull()
        setTextColor(color ?: context.resolveColor(R.color.tanker_textColorAlpha100))
    }

}
