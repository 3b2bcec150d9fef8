/*
 * On each call, builds a new theme from the provider's light colour.
 */
package com.yandex.plus.paymentsdk

private class SimpleTrustThemeProviderLightTheme(
    private val provider: SimpleTrustThemeProvider,
) : () -> SimpleTrustTheme {
    override fun invoke(): SimpleTrustTheme = SimpleTrustTheme(provider.lightThemeColor)
}
