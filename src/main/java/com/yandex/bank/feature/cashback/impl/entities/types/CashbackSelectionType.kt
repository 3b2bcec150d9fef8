package com.yandex.bank.feature.cashback.impl.entities.types

/** How a promo's category is chosen: fixed by the promo, or picked by the user. */
internal enum class CashbackSelectionType {
    PREDEFINED,
    SELECTABLE
}
