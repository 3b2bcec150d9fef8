package com.yandex.bank.feature.transfer.internal.screens.phone.adapter

import banklist.BankItem
import emptyimage.EmptyImage

/** The row of a contact or an action; a bank's row is [ListContentData.Bank.toListItem]. */
internal fun ListContentData.toListItem(): BankItem = when (this) {
    is ListContentData.Bank -> toListItem()
    is ListContentData.Contact -> row(contact ?: phone.formatted, phone.formatted.takeIf { contact != null })
    ListContentData.RequestContacts -> row("Показать контакты", null)
    else -> row("Другой банк", null)
}

private fun ListContentData.row(title: String, description: String?) =
    BankItem(this, title, description, EmptyImage.NONE, null, isEnabled = true, isDefaultState = true, isCheckingState = false)
