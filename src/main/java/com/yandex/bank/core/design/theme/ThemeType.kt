/*
 * Lists the two themes, each tied to its own style resource, with LIGHT used as the default.
 */
package com.yandex.bank.core.design.theme

import androidx.annotation.StyleRes
import ru.yandex.mobile.gasstations.R

enum class ThemeType(@StyleRes val styleRes: Int) {

    LIGHT(
        styleRes = R.style.Theme_Bank_Widgets_Common_Light
    ),
    DARK(
        styleRes = R.style.Theme_Bank_Widgets_Common_Dark
    );

    companion object {
        val DEFAULT_THEME_TYPE: ThemeType = LIGHT
    }
}
