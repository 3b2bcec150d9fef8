package com.yandex.bank.feature.cashback.impl.screens.categories

/** An item of the cashback category lists. */
interface CashbackCategoryItem
