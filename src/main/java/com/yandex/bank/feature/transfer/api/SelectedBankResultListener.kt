package com.yandex.bank.feature.transfer.api

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener
import com.yandex.bank.core.transfer.utils.domain.entities.BankEntity

/** Hands on the bank the bank selection screen returns as its result. */
class SelectedBankResultListener(private val onSelected: (BankEntity) -> Unit) : FragmentResultListener {
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        @Suppress("DEPRECATION")
        result.getParcelable<BankEntity>(KEY_BANK)?.let(onSelected)
    }

    companion object {
        const val KEY_BANK = "bank"
    }
}
