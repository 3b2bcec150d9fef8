/*
 * Maps each bank entry to its list row by delegating to the shared toListItem conversion, so the
 * banks screen draws rows the same way as that helper.
 */
package com.yandex.bank.feature.transfer.internal.screens.banks.presentation

import com.yandex.bank.feature.transfer.internal.screens.phone.adapter.ListContentData
import com.yandex.bank.feature.transfer.internal.screens.phone.adapter.ListContentViewItem
import com.yandex.bank.feature.transfer.internal.screens.phone.adapter.toListItem

internal class BankListItemMapper : (ListContentData.Bank) -> ListContentViewItem {
    override fun invoke(item: ListContentData.Bank): ListContentViewItem {
        return item.toListItem()
    }
}
