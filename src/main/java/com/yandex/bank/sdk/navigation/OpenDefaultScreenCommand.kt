package com.yandex.bank.sdk.navigation

import com.github.terrakok.cicerone.Screen

/** Opens the SDK's default screen as the only one: [navigator] replaces the root with what [createScreen] makes. */
internal class OpenDefaultScreenCommand(val navigator: Navigator, val createScreen: () -> Screen) {
    fun interface Navigator {
        fun replaceRoot(screen: Screen)
    }
}
