package com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.presentation

import paymentmethods.AccountPaymentMethodEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.data.FpsPayAccount
import com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.data.FpsPayInfo

/**
 * The SBPay enrolment screen: the loaded [realFpsPayInfo], the account to enrol, the open account sheet, the
 * [token] of a second factor the server asked for, and whether an enrolment is under way.
 */
data class FpsPayState(
    val realFpsPayInfo: FpsPayInfo,
    val selectedAccount: FpsPayAccount?,
    val bottomSheetState: BottomSheetState?,
    val hasMultipleAccounts: Boolean,
    val token: String?,
    val isEnrolling: Boolean,
    val isUpgrade: Boolean
)

/** The account sheet, with the account picked in it (applied by its button). */
data class BottomSheetState(val selectedAccount: AccountPaymentMethodEntity)
