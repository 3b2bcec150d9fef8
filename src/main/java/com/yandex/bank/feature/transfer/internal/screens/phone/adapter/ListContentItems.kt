/*
 * Maps each kind of list entry to a BankItem row: banks use their own mapping, a contact shows its
 * name over its phone (or the phone alone when nameless), and actions show only a string resource.
 */
package com.yandex.bank.feature.transfer.internal.screens.phone.adapter

import banklist.BankItem
import emptyimage.EmptyImage
import ru.yandex.mobile.gasstations.R

/** The row of a contact or an action; a bank's row is [ListContentData.Bank.toListItem]. */
internal fun ListContentData.toListItem(): BankItem = when (this) {
    is ListContentData.Bank -> toListItem()
    is ListContentData.Contact -> row(contact ?: phone.formatted, phone.formatted.takeIf { contact != null })
    // The title is left empty and the resource gives the text; any other kind falls to the
    // other-bank row below.
    ListContentData.RequestContacts -> row("", null, R.string.bank_sdk_transfer_show_contacts)
    else -> row("", null, R.string.bank_sdk_transfer_other_bank)
}

/**
 * Every row made here is enabled, in its default state, not checking and without an image.
 */
private fun ListContentData.row(title: String, description: String?, titleRes: Int? = null) =
    BankItem(this, title, description, EmptyImage.NONE, null, isEnabled = true, isDefaultState = true, isCheckingState = false, titleRes)
