/*
 * Gson-mapped wallet data pairing a WalletState with a balance that may be null.
 */
package com.yandex.plus.home.api.banksdk.wallet

import com.google.gson.annotations.SerializedName

public data class WalletInfo(
    @field:SerializedName("state") public val state: WalletState,
    @field:SerializedName("balance") public val balance: WalletBalance?
)
