/*
 * Parses the balance answer and turns it into the domain BalanceEntity, with a formatted amount
 * for each sum.
 */
package com.yandex.bank.sdk.network.dto

import android.content.Context
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.dto.Money
import com.yandex.bank.core.common.domain.entities.BalanceEntity
import com.yandex.bank.core.common.domain.entities.MoneyEntity
import com.yandex.bank.core.utils.NumberFormatUtils

@JsonClass(generateAdapter = true)
internal data class BalanceResponse(
    @Json(name = "balance") val balance: Money,
    @Json(name = "plus") val plus: Money?,
    @Json(name = "cashback") val cashback: Money?
)

/**
 * Missing plus and cashback amounts are zero in the balance's currency.
 */
@Suppress("UNUSED_PARAMETER")
internal fun BalanceResponse.toBalanceEntity(context: Context): BalanceEntity {
    fun Money?.toEntity(): MoneyEntity {
        // Example: a balance of 100 RUB with no plus gives a plus of 0 RUB, which is formatted by
        // NumberFormatUtils like the other sums.
        val money = this ?: Money(java.math.BigDecimal.ZERO, balance.currency)
        return MoneyEntity(
            amount = money.amount,
            currency = money.currency,
            formattedAmount = NumberFormatUtils.formatCurrency(money.amount, money.currency)
        )
    }
    /**
     * balance is required, so toEntity never falls back for it; only plus and cashback can.
     */
    return BalanceEntity(balance = balance.toEntity(), plus = plus.toEntity(), cashback = cashback.toEntity())
}
