package com.yandex.bank.sdk.screens.initial

import com.yandex.bank.core.navigation.ScreenParams
import com.yandex.bank.feature.deeplink.api.Deeplink
import kotlinx.parcelize.Parcelize

/** What the initial screen opens once the session is open: the SDK's main screen, or [Pending.deeplink]. */
sealed interface InitialFragmentScreenParams : ScreenParams {

    @Parcelize
    object Empty : InitialFragmentScreenParams

    @Parcelize
    data class Pending(val deeplink: Deeplink) : InitialFragmentScreenParams
}
