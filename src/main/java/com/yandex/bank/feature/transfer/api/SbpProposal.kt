package com.yandex.bank.feature.transfer.api

/** Why SBP is proposed instead of the chosen method. */
enum class ProposeSbpBottomSheetReason { TOPUP_OPENED, TOPUP_METHOD_SELECTED }

/** Whether the proposal was shown. */
enum class SbpProposalResult { SHOWN, NOT_SHOWN }
