/*
 * Produces a SystemTheme on each call, pairing the provider's light and dark style resources with
 * light passed first.
 */
package com.yandex.plus.paymentsdk.api

import systemtheme.SystemTheme

internal class SimplePaymentSdkThemeProviderSystemTheme(
    private val provider: SimplePaymentSdkThemeProvider,
) : () -> SystemTheme {

    override fun invoke(): SystemTheme {
        return SystemTheme(provider.lightStyleRes, provider.darkStyleRes)
    }
}
