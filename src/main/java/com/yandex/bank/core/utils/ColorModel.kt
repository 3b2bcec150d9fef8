/*
 * Describes a colour that becomes an int only once a Context is at hand. Raw returns a fixed
 * value. Themed picks its light or dark model by the current theme. Attr reads a theme attribute.
 * Hex parses a string and falls back to another model. LateInitColor defers to a callback. Themed
 * and Hex delegate to other ColorModels, so models nest. Every variant is Parcelable.
 */
package com.yandex.bank.core.utils

import android.content.Context
import android.graphics.Color
import android.os.Parcelable
import com.yandex.bank.core.design.theme.ThemeUtils
import kotlinx.parcelize.Parcelize
import logging.Logger

sealed interface ColorModel : Parcelable {

    fun resolveColor(context: Context): Int

    @Parcelize
    data class Raw(val value: Int) : ColorModel {

        override fun resolveColor(context: Context): Int = value
    }

    /** One colour for the light theme and one for the dark. */
    @Parcelize
    data class Themed(val light: ColorModel, val dark: ColorModel) : ColorModel {

        override fun resolveColor(context: Context): Int =
            (if (ThemeUtils.isDarkTheme(context)) dark else light).resolveColor(context)
    }

    @Parcelize
    data class Attr(val attr: Int) : ColorModel {

        override fun resolveColor(context: Context): Int = ThemeUtils.resolveColor(context, attr)
    }

    @Parcelize
    data class Hex(
        val hexColor: String?,
        val fallback: ColorModel,
    ) : ColorModel {

        override fun resolveColor(context: Context): Int {
            return try {
                val hex = hexColor
                if (hex != null) {
                    Color.parseColor(
                        if (hex.firstOrNull() != '#') {
                            "#$hex"
                        } else hex
                    )
                } else {
                    fallback.resolveColor(context)
                }
            } catch (e: IllegalArgumentException) {
                Logger.error("Unknown color", e, hexColor)
                fallback.resolveColor(context)
            }
        }
    }

    @Parcelize
    data class LateInitColor(
        private val initCallback: LateInitColorCallback,
    ) : ColorModel {

        override fun resolveColor(context: Context): Int {
            return initCallback.resolveColor(context)
        }

        interface LateInitColorCallback : Parcelable {

            fun resolveColor(context: Context): Int
        }
    }
}
