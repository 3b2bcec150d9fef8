package com.yandex.bank.feature.main.api

import com.yandex.bank.core.navigation.ScreenParams
import kotlinx.parcelize.Parcelize

@Parcelize
data class MainScreenParams(
    val qrTooltipText: String = "",
) : ScreenParams
