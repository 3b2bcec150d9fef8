package com.yandex.bank.feature.transfer.version2.internal.screens.main.presentation

import agreements.AgreementSummaryEntity
import check.CheckEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.AccountPayload
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.TransferButtonEntity
import transferstate.TransferSubject
import transferstate.ValidationState
import java.math.BigDecimal

/** What the transfer form's skeleton stands for: the form's load, or a scenario's step opening over it. */
internal enum class SkeletonType { DEFAULT, SCENARIO_NAVIGATE }

/** The transfer form: loading, failed to load, or the account money goes from with the amount typed, the receiver and its check. */
internal sealed interface TransferMainState {
    data class Loading(val skeletonType: SkeletonType = SkeletonType.DEFAULT) : TransferMainState

    data class Error(val throwable: Throwable) : TransferMainState

    data class Success(
        val account: AgreementSummaryEntity,
        val amount: BigDecimal,
        val currency: String,
        val comment: String?,
        val returnUrl: String?,
        /** The user's accounts the page offers to send from, each with its receivers' buttons. */
        val accounts: List<AccountPayload> = emptyList(),
        val buttonsState: ButtonsState = ButtonsState(emptyList()),
        val selectedTransferSubject: TransferSubject? = null,
        /** The button last tapped: a receiver chosen on another screen comes back to it. */
        val clickedButton: TransferButtonEntity? = null,
        val validationState: ValidationState = ValidationState.Valid,
        /** The server's last check of the transfer as typed. */
        val check: CheckEntity? = null,
        val accountsBottomSheet: AccountsBottomSheet? = null,
        val isTooltipDeeplinkOpened: Boolean = false,
        val title: String? = null
    ) : TransferMainState {
        /** Another of the user's accounts may be picked to send from. */
        val canSelectAccount: Boolean get() = accounts.size > 1
    }
}
