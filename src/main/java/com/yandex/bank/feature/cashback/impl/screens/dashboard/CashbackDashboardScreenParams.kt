package com.yandex.bank.feature.cashback.impl.screens.dashboard

import com.yandex.bank.core.navigation.ScreenParams
import kotlinx.parcelize.Parcelize

/** The dashboard of agreement [id]. */
@Parcelize
internal data class CashbackDashboardScreenParams(val id: String) : ScreenParams
