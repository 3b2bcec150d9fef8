package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.ui.core.theme.PlusTheme
import paymentkit.PaymentKitProvider

internal class PaymentKitThemeCheck(private val provider: PaymentKitProvider) : (Boolean) -> Boolean {
    // Dark when the theme is forced dark, or when it follows the system and the system is dark.
    override fun invoke(isSystemDark: Boolean): Boolean {
        return with(provider) {
            val value = theme.value
            // && binds tighter than ||, so this reads DARK || (AUTO && isSystemDark); any other
            // theme gives false.
            value == PlusTheme.DARK || value == PlusTheme.AUTO && isSystemDark
        }
    }
}
