package com.yandex.bank.sdk.navigation

import bankscreen.YandexBankSdkScreen

/**
 * Tells the screen host that the SDK's last screen was closed, so it removes the SDK.
 */
internal class ScreenNavigationListener(private val screen: YandexBankSdkScreen) {

    fun onExit() {
        screen.removeNavigationFragment(null)
    }
}
