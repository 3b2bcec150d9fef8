package com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.presentation

import paymentmethods.AccountPaymentMethodEntity
import pz.FpsPayAccount

/** The account as a row of the account sheet. */
fun FpsPayAccount.toBottomSheetItem() = AccountPaymentMethodEntity(id, title)
