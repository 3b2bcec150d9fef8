package com.yandex.bank.feature.transfer.version2.internal.screens.banks.presentation

import android.os.Bundle
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** What version 2's list of all banks answers under "SELECT_BANK_RESULT_KEY": the bank chosen, or none. */
internal sealed interface TransferBankSelectionResult : Parcelable {

    fun toBundle() = Bundle().apply { putParcelable(KEY, this@TransferBankSelectionResult) }

    @Parcelize
    data class Success(val bank: TransferSelectedBankEntity) : TransferBankSelectionResult

    @Parcelize
    object Close : TransferBankSelectionResult

    companion object {
        const val KEY = "TransferResult"
    }
}
