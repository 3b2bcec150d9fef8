package com.yandex.plus.home.api.banksdk.wallet

import ug.a_2

/**
 * money is nullable, so a balance may carry no amount.
 */
public data class WalletBalance(
    @field:a_2("money") public val money: WalletMoney?
)
