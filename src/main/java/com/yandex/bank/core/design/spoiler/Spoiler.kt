/*
 * Holds immutable settings for a spoiler overlay: whether the content is shown, how the overlay is
 * sized, its color, and whether the effect is enabled. Every field has a default, so an empty
 * constructor yields a hidden, auto-sized, enabled spoiler in the default fill color.
 */
package com.yandex.bank.core.design.spoiler

import com.yandex.bank.core.utils.ColorModel
import ru.yandex.mobile.gasstations.R

public data class Spoiler(
    val shown: Boolean = false,
    val size: Size = Size.Auto,
    val color: ColorModel = defaultColor,
    val isSpoilerEnabled: SpoilerEnable = SpoilerEnable.ENABLED
) {
    public sealed interface Size {
        public object Auto : Size

        /**
         * Gives an explicit pixel size, with a gravity that positions the overlay on each axis.
         */
        public data class Fixed(
            val widthPx: Int,
            val horizontalGravity: HorizontalGravity,
            val heightPx: Int,
            val verticalGravity: VerticalGravity
        ) : Size
    }

    public enum class HorizontalGravity(public val value: Int) {
        LEFT(0), CENTER(1), RIGHT(2)
    }

    public enum class VerticalGravity(public val value: Int) {
        TOP(0), CENTER(1)
    }

    public enum class SpoilerEnable {
        DISABLED,
        ENABLED
    }

    private companion object {
        val defaultColor = ColorModel.Attr(R.attr.bankColor_fill_default_300)
    }
}
