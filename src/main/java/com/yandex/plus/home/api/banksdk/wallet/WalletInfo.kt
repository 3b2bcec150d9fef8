package com.yandex.plus.home.api.banksdk.wallet

import ug.a_2

/**
 * state is always non-null; balance may be absent.
 */
public data class WalletInfo(
    @field:a_2("state") public val state: WalletState,
    @field:a_2("balance") public val balance: WalletBalance?
)
