package com.yandex.bank.feature.transfer.version2.internal.screens.phone

import android.os.Bundle
import com.yandex.bank.feature.transfer.version2.internal.screens.banks.presentation.TransferSelectedBankEntity

/**
 * What version 2's phone step answers the transfer form under "SELECT_RECEIVER_BANK_RESULT_KEY": the receiver's bank
 * ([BANK_KEY]) and how their phone came in ([INPUT_SOURCE_KEY]), or nothing when the step was left.
 */
internal sealed interface TransferPhoneSelectionResult {

    fun toBundle(): Bundle

    data class Success(val entity: TransferSelectedBankEntity, val source: PhoneInputSource) : TransferPhoneSelectionResult {
        override fun toBundle() = Bundle().apply {
            putParcelable(BANK_KEY, entity)
            putString(INPUT_SOURCE_KEY, source.name)
        }
    }

    object Close : TransferPhoneSelectionResult {
        override fun toBundle() = Bundle()
    }

    companion object {
        const val BANK_KEY = "bank"
        const val INPUT_SOURCE_KEY = "input_source"
    }
}
