/*
 * Produces a new SimplePaymentSdkTheme from the provider's light style resource each time it is
 * invoked.
 */
package com.yandex.plus.paymentsdk.api

internal class SimplePaymentSdkThemeProviderLightTheme(
    private val provider: SimplePaymentSdkThemeProvider,
) : () -> SimplePaymentSdkTheme {

    override fun invoke(): SimplePaymentSdkTheme {
        return SimplePaymentSdkTheme(provider.lightStyleRes)
    }
}
