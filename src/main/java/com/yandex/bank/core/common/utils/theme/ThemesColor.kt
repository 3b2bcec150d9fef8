package com.yandex.bank.core.common.utils.theme

import com.yandex.bank.core.common.data.network.dto.Themes
import com.yandex.bank.core.utils.ColorModel

/** Each theme's colour; null when either cannot be read. */
fun Themes<String>.toColorModel(): ColorModel? = toColorModel(light, dark)
