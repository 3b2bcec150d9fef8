package com.yandex.bank.feature.cashback.impl.screens.categories

import com.yandex.bank.feature.cashback.impl.entities.types.CashbackSelectionType

/** An item chosen the way its [type] says. */
internal interface CashbackTypedItem {
    val type: CashbackSelectionType
}
