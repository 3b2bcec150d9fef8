/*
 * Inflates the no-account cell layout and wraps the resulting view as its binding.
 */
package com.yandex.bank.feature.savings.internal.screens.dashboard.delegates

import android.view.LayoutInflater
import android.view.ViewGroup
import com.yandex.bank.feature.savings.internal.views.BankSavingsNoAccountsView
import noaccountbinding.NoAccountBinding

internal object NoAccountCellFactory : (LayoutInflater, ViewGroup) -> NoAccountBinding {
    /**
     * The cast throws if the layout root is not a BankSavingsNoAccountsView, and false leaves
     * attaching to the caller while parent only supplies layout params.
     */
    override fun invoke(inflater: LayoutInflater, parent: ViewGroup): NoAccountBinding {
        // The inflated root is itself the no-accounts view.
        val view = inflater.inflate(
            ru.yandex.mobile.gasstations.R.layout.bank_sdk_no_account_item,
            parent,
            false
        ) as BankSavingsNoAccountsView
        // The one inflated view fills both binding arguments.
        return NoAccountBinding(view, view)
    }
}
