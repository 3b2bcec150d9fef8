/*
 * Acts as a function from a bank list item to Boolean, true when the bank's title contains the
 * filter text regardless of letter case.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.banks.presentation

import com.yandex.bank.feature.transfer.version2.internal.screens.phone.adapter.TransferListItemData

internal class BankFilterPredicate(private val filterText: String) :
    (TransferListItemData.BankWithAction) -> Boolean {

    override fun invoke(item: TransferListItemData.BankWithAction): Boolean {
        return item.bank.title.contains(filterText, true)
    }
}
