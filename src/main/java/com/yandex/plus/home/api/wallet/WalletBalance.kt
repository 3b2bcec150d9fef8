/*
 * Gson wrapper around the wallet's money value, which may be absent.
 */
package com.yandex.plus.home.api.wallet

import com.google.gson.annotations.SerializedName

data class WalletBalance(
    @SerializedName("money") val money: WalletMoney?,
)
