/*
 * Tells whether a bank's title contains the given filter text, ignoring case; the filter text is
 * fixed per instance.
 */
package com.yandex.bank.feature.transfer.internal.screens.banks.presentation

import com.yandex.bank.feature.transfer.internal.screens.phone.adapter.ListContentData

internal class BankNameFilter(
    private val filterText: String
) : (ListContentData.Bank) -> Boolean {
    override fun invoke(item: ListContentData.Bank): Boolean {
        // This is a substring match, not a prefix match, so typing part of a name in the middle of
        // a title still keeps that bank.
        return item.bank.title.contains(
            other = filterText,
            ignoreCase = true
        )
    }
}
