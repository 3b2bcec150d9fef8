package com.yandex.plus.home.api.banksdk.wallet

import java.math.BigDecimal
import ug.a_2

/**
 * amount is BigDecimal, so decimal values stay exact.
 */
public data class WalletMoney(
    @field:a_2("amount")
    public val amount: BigDecimal,

    @field:a_2("currencyCode") public val currency: String
)
