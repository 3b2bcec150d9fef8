/*
 * Lets Coil load an image into a Material Chip's icon: the chip serves as the target view, and
 * drawable reads and writes chipIcon.
 */
package com.yandex.passport.internal.utils

import android.graphics.drawable.Drawable
import android.view.View

import coil.target.GenericViewTarget

import com.google.android.material.chip.Chip

internal class ChipIconTarget(private val chip: Chip) : GenericViewTarget<View>() {
    override val view: View get() = chip

    override var drawable: Drawable?
        get() = chip.chipIcon
        set(value) {
            chip.chipIcon = value
        }

    /**
     * Two targets wrapping the same chip are equal, with a matching hashCode.
     */
    override fun equals(other: Any?): Boolean =
        this === other || other is ChipIconTarget && chip == other.chip

    override fun hashCode(): Int = chip.hashCode()
}
