package com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.presentation

import paymentmethods.AccountPaymentMethodEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.data.FpsPayAccount

/** The account as a row of the account sheet. */
fun FpsPayAccount.toBottomSheetItem() = AccountPaymentMethodEntity(id, title)
