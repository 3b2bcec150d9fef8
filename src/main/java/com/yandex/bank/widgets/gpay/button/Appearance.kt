/*
 * Maps each button look, light or dark with or without shadow, to the layout resource used for it.
 */
package com.yandex.bank.widgets.gpay.button

import androidx.annotation.LayoutRes
import ru.yandex.mobile.gasstations.R

internal enum class Appearance(@LayoutRes val layoutRes: Int) {
    LIGHT(R.layout.bank_sdk_add_to_googlepay_button),
    LIGHT_NO_SHADOW(R.layout.bank_sdk_add_to_googlepay_button_no_shadow),

    DARK(R.layout.bank_sdk_add_to_googlepay_button_dark),
    DARK_NO_SHADOW(R.layout.bank_sdk_add_to_googlepay_button_no_shadow_dark)
}
