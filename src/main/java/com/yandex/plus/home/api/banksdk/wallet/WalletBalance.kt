/*
 * Gson-mapped wallet balance; money stays null if the JSON omits it.
 */
package com.yandex.plus.home.api.banksdk.wallet

import com.google.gson.annotations.SerializedName

public data class WalletBalance(
    @field:SerializedName("money") public val money: WalletMoney?
)
