package com.yandex.bank.core.presentation

import com.yandex.bank.core.utils.ColorModel

/**
 * A screen's colour, kept as a model so it is resolved against the current theme.
 */
data class ColorState(val colorModel: ColorModel)

interface FragmentSettings {
    fun isCancelable(): Boolean
}

interface ScreenSettings {
    fun isDismissable(): Boolean
}

interface PrimaryColorHost {
    fun onPrimaryColorChanged()
}

interface SecondaryColorHost {
    fun onSecondaryColorChanged()
}
