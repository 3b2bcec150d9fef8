package com.yandex.bank.core.common.utils.theme

import android.graphics.Color
import com.yandex.bank.core.common.data.network.dto.Themes
import com.yandex.bank.core.utils.ColorModel
import logging.Logger
import ru.yandex.mobile.gasstations.R

/** Colours the server gives for each theme. */
object ColorThemeUtils {

    /**
     * The colour of each theme from [colorDto]; [defaultColor] where there is none or it can't be
     * read, which is logged with [errorInfo].
     */
    fun parseColor(colorDto: Themes<String>?, defaultColor: ColorModel, errorInfo: () -> Any?): ColorModel {
        if (colorDto == null) return defaultColor
        fun parse(hex: String): ColorModel = try {
            Color.parseColor(if (hex.startsWith("#")) hex else "#$hex")
            ColorModel.Hex(hex, defaultColor)
        } catch (e: IllegalArgumentException) {
            Logger.error("Unknown color", e, errorInfo())
            defaultColor
        }
        return ColorModel.Themed(parse(colorDto.light), parse(colorDto.dark))
    }

    /** The colour of each theme; one that can't be read is the theme's text colour. */
    fun Themes<String>.toColorModel(): ColorModel =
        parseColor(this, ColorModel.Attr(R.attr.bankColor_textIcon_primary)) { this }

    /** The colour of each theme; null unless both are given. */
    fun resolveColor(light: String?, dark: String?): ColorModel? =
        if (light == null || dark == null) null else parseColor(Themes(light, dark), ColorModel.Attr(R.attr.bankColor_textIcon_primary)) { light }
}
