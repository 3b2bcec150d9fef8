package com.yandex.bank.feature.transfer.version2.internal.screens.main.presentation

import agreements.AgreementSummaryEntity
import java.math.BigDecimal

/** What the transfer form's skeleton stands for: the form's load, or a scenario's step opening over it. */
internal enum class SkeletonType { DEFAULT, SCENARIO_NAVIGATE }

/** The transfer form: loading, failed to load, or the account money goes from with the amount typed. */
internal sealed interface TransferMainState {
    data class Loading(val skeletonType: SkeletonType = SkeletonType.DEFAULT) : TransferMainState

    data class Error(val throwable: Throwable) : TransferMainState

    data class Success(
        val account: AgreementSummaryEntity,
        val amount: BigDecimal,
        val currency: String,
        val comment: String?,
        val returnUrl: String?
    ) : TransferMainState
}
