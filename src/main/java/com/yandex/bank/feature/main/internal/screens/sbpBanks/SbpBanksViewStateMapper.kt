/*
 * Keeps the banks whose name contains filterText as a case-insensitive substring, converts each
 * kept entry to its list view item, and returns them in the original order.
 */
package com.yandex.bank.feature.main.internal.screens.sbpBanks

import com.yandex.bank.feature.main.internal.screens.sbpBanks.model.SbpBanksListItemData
import com.yandex.bank.feature.main.internal.screens.sbpBanks.model.SbpBanksListViewItem
import com.yandex.bank.feature.main.internal.screens.sbpBanks.model.toListItem

internal fun createSbpBankItems(
    banks: List<SbpBanksListItemData>,
    filterText: String
): List<SbpBanksListViewItem> {
    return banks
        .asSequence()
        .filter { sbpBank ->
            sbpBank.bank.name.contains(
                filterText,
                ignoreCase = true
            )
        }
        .map { sbpBank ->
            sbpBank.toListItem()
        }
        .toList()
}
