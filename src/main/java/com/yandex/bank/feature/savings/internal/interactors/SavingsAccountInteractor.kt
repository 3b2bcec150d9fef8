package com.yandex.bank.feature.savings.internal.interactors

import com.yandex.bank.core.common.domain.entities.MoneyEntity

/** The open account's last known balance; null until its screen has loaded it. */
internal class SavingsAccountInteractor {
    @Volatile
    var balance: MoneyEntity? = null
}
