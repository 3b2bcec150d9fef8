package transfer

import com.yandex.bank.feature.transfer.api.ProposeSbpBottomSheetReason
import com.yandex.bank.feature.transfer.api.SbpProposalResult
import paymentmethods.PaymentMethodEntity
import transferfee.TransferFeeNotice

/** Proposes SBP instead of a card that takes a fee; [onBankSelected] gets the bank the user picks. */
fun interface TransferFeature {
    fun proposeSbp(fee: TransferFeeNotice, reason: ProposeSbpBottomSheetReason, onBankSelected: (PaymentMethodEntity.SbpBank) -> Unit): SbpProposalResult
}

/** The bank the user last pulled money from by SBP, if any. */
fun interface SelectedMe2MeBankInteractor {
    fun getSelectedBank(): PaymentMethodEntity.SbpBank?
}
