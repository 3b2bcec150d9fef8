/*
 * Gson model of a wallet: required state, optional balance, untyped recent transactions list.
 */
package com.yandex.plus.home.api.wallet

import com.google.gson.annotations.SerializedName

data class WalletInfo(
    @SerializedName("state") val state: WalletState,
    @SerializedName("balance") val balance: WalletBalance?,
    @SerializedName("latestTransactions") val latestTransactions: List<Any>?,
)
