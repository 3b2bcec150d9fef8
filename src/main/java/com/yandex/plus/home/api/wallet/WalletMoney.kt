/*
 * Gson model of an amount, kept as BigDecimal, with its JSON currencyCode.
 */
package com.yandex.plus.home.api.wallet

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class WalletMoney(
    @SerializedName("amount") val amount: BigDecimal,
    @SerializedName("currencyCode") val currency: String,
)
