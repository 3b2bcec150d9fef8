/*
 * Parcelable screen params that hold a single value, sbpAccountId.
 */
package com.yandex.bank.feature.main.api

import com.yandex.bank.core.navigation.ScreenParams
import kotlinx.parcelize.Parcelize

@Parcelize
data class SbpAccountInfoScreenParams(
    val sbpAccountId: String
) : ScreenParams
