package com.yandex.bank.feature.transfer.version2.internal.screens.phone

import android.os.Bundle
import android.os.Parcelable
import com.yandex.bank.feature.transfer.version2.internal.screens.banks.presentation.TransferSelectedBankEntity
import kotlinx.parcelize.Parcelize

/** What version 2's phone step answers under "SELECT_RECEIVER_BANK_RESULT_KEY": the receiver's bank and how the phone was given, or none. */
internal sealed interface TransferPhoneSelectionResult : Parcelable {

    fun toBundle() = Bundle().apply { putParcelable(KEY, this@TransferPhoneSelectionResult) }

    @Parcelize
    data class Success(val entity: TransferSelectedBankEntity, val source: PhoneInputSource) : TransferPhoneSelectionResult

    @Parcelize
    object Close : TransferPhoneSelectionResult

    companion object {
        const val KEY = "TransferPhoneSelectionResult"
    }
}
