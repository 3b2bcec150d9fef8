/*
 * On each call, builds a new theme from the provider's dark colour.
 */
package com.yandex.plus.paymentsdk

private class SimpleTrustThemeProviderDarkTheme(
    private val provider: SimpleTrustThemeProvider,
) : () -> SimpleTrustTheme {
    override fun invoke(): SimpleTrustTheme = SimpleTrustTheme(provider.darkThemeColor)
}
