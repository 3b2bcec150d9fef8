/*
 * Moshi DTO for a sum of money: an exact decimal amount and a currency code.
 */
package com.yandex.bank.core.common.data.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

/**
 * The generated adapter applies Kotlin defaults, so a missing currency becomes "RUB".
 */
@JsonClass(generateAdapter = true)
data class Money(
    @Json(name = "amount") val amount: BigDecimal,
    @Json(name = "currency") val currency: String = "RUB"
)
