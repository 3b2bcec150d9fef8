package com.yandex.bank.feature.transfer.api

import android.os.Bundle

/** The answer of the bank selection screen: the bank chosen, or none. */
class BankSelectionResultListener(
    private val onBankSelected: (TransferSelectedBankEntity) -> Unit,
    private val onCancel: () -> Unit,
) {
    fun onFragmentResult(requestKey: String, result: Bundle) {
        @Suppress("DEPRECATION")
        when (val answer = result.getParcelable<TransferBankSelectionResult>("TransferResult")) {
            is TransferBankSelectionResult.Success -> onBankSelected(answer.bank)
            else -> onCancel()
        }
    }
}
