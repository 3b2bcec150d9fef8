/*
 * Converts a bank list item to the adapter's row type through its toListItem extension, as a
 * single shared function object.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.banks.presentation

import com.yandex.bank.feature.transfer.version2.internal.screens.phone.adapter.TransferListItemData
import com.yandex.bank.feature.transfer.version2.internal.screens.phone.adapter.toListItem

internal object BankToListItem : (TransferListItemData.BankWithAction) -> Any {

    override fun invoke(item: TransferListItemData.BankWithAction) = item.toListItem()
}
