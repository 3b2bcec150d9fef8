package amountmapping

import amountstate.TransferAmountViewState
import com.yandex.bank.feature.transfer.internal.domain.TransferProcessData

/** The amount step's state for the transfer so far. */
internal fun TransferProcessData.toTransferAmountViewState() =
    TransferAmountViewState(bank, recipientName, transferringAmount, transferInfo?.maxLimit)
