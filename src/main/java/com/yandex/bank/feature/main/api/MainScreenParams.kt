package com.yandex.bank.feature.main.api

import com.yandex.bank.core.navigation.ScreenParams
import kotlinx.parcelize.Parcelize

@Parcelize
data class MainScreenParams(
    val qrTooltipText: String = "",
    /** A link the screen opens once on start. */
    val deeplink: String = "",
) : ScreenParams
