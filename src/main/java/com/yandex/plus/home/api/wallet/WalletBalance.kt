package com.yandex.plus.home.api.wallet

import ah.a_2

/**
 * Money may be null, so callers must handle a balance without an amount.
 */
data class WalletBalance(
    @a_2("money") val money: WalletMoney?,
)
