package com.yandex.bank.core.common.utils.theme

import android.graphics.Color
import com.yandex.bank.core.utils.ColorModel

/** The colour of each theme from its hex (either stands for both); null when neither is a colour. */
fun toColorModel(light: String?, dark: String?): ColorModel? {
    fun parse(hex: String?) = hex?.let { runCatching { ColorModel.Raw(Color.parseColor(if (it.startsWith("#")) it else "#$it")) }.getOrNull() }
    return ColorModel.Themed(parse(light ?: dark) ?: return null, parse(dark ?: light) ?: return null)
}
