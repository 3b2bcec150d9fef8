package com.yandex.plus.home.api.wallet

import ah.a_2

/**
 * Only state is required; balance and latest transactions may be null.
 */
data class WalletInfo(
    @a_2("state") val state: WalletState,
    @a_2("balance") val balance: WalletBalance?,
    @a_2("latestTransactions") val latestTransactions: List<Any>?,
)
