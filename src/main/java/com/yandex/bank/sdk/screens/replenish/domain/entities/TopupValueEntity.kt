package com.yandex.bank.sdk.screens.replenish.domain.entities

import android.os.Parcelable
import com.yandex.bank.sdk.api.DepositType
import java.math.BigDecimal
import kotlinx.parcelize.Parcelize

/** How much a top-up asks for, and whether the amount is exact or what an order needs. */
@Parcelize
data class TopupValueEntity(val currency: String, val amount: BigDecimal, val depositType: DepositType) : Parcelable
