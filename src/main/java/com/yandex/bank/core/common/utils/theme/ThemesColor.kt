package com.yandex.bank.core.common.utils.theme

import android.graphics.Color
import com.yandex.bank.core.common.data.network.dto.Themes
import com.yandex.bank.core.utils.ColorModel

private val NONE = ColorModel.Attr(ru.yandex.mobile.gasstations.R.attr.bankColor_textIcon_primary)

/** Each theme's colour; null when either cannot be read. */
fun Themes<String>.toColorModel(): ColorModel? {
    fun hex(color: String) = if (color.startsWith("#")) color else "#$color"
    return runCatching { Color.parseColor(hex(light)); Color.parseColor(hex(dark)) }.getOrNull()
        ?.let { ColorModel.Themed(ColorModel.Hex(hex(light), NONE), ColorModel.Hex(hex(dark), NONE)) }
}
