package com.yandex.bank.sdk.di

import com.github.terrakok.cicerone.Router
import com.github.terrakok.cicerone.Screen
import com.yandex.bank.feature.transfer.version2.internal.screens.banks.presentation.TransferBanksFragment
import com.yandex.bank.feature.transfer.version2.internal.screens.phone.TransferPhoneInputFragment
import deeplinks.DeeplinkResolver

/** Placeholder for the screens of version 2's phone step and bank list (written by bank-v2-phone; replaced at landing). */
internal class Transfer2ScreensComponent(
    private val sdkComponent: SdkComponent,
    private val router: Router,
    private val deeplinkResolver: DeeplinkResolver,
) {
    fun phoneScreen(arguments: TransferPhoneInputFragment.Arguments): Screen = TODO("bank-v2-phone")

    fun banksScreen(arguments: TransferBanksFragment.Arguments): Screen = TODO("bank-v2-phone")
}
