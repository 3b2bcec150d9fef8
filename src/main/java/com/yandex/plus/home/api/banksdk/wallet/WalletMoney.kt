/*
 * Gson-mapped amount and currency; the JSON key currencyCode fills the currency property.
 */
package com.yandex.plus.home.api.banksdk.wallet

import java.math.BigDecimal
import com.google.gson.annotations.SerializedName

public data class WalletMoney(
    @field:SerializedName("amount")
    public val amount: BigDecimal,

    @field:SerializedName("currencyCode") public val currency: String
)
