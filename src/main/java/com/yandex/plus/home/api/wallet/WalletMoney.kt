package com.yandex.plus.home.api.wallet

import ah.a_2
import java.math.BigDecimal

/**
 * BigDecimal keeps the decimal amount exact; the currency code travels with it.
 */
data class WalletMoney(
    @a_2("amount") val amount: BigDecimal,
    @a_2("currencyCode") val currency: String,
)
