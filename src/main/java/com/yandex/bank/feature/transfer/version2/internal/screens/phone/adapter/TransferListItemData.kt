package com.yandex.bank.feature.transfer.version2.internal.screens.phone.adapter

import com.yandex.bank.core.transfer.utils.domain.entities.BankEntity
import com.yandex.bank.core.transfer.utils.domain.entities.PhoneNumberEntry

/**
 * Rows of the transfer list: a phone entry, a bank with a check state, or a placeholder.
 */
sealed class TransferListItemData {
    data class Phone(
        val phone: PhoneNumberEntry,
        val kind: Kind
    ) : TransferListItemData() {
        sealed interface Kind {

            object PhoneKindFirst : Kind

            object PhoneKindSecond : Kind

            object PhoneKindThird : Kind

        }
    }

    data class BankWithAction(
        val bank: BankEntity,
        val status: Status = Status.DEFAULT,
    ) : TransferListItemData() {

        /**
         * Selects the row's end icon, arrow, loading shimmer and enabled flag in toListItem.
         */
        enum class Status {
            DEFAULT, CHECKING, NOT_FOUND, FOUND
        }
    }

    object Placeholder : TransferListItemData()

    /** A phone the user may send to: typed, pasted, or one of the contacts ([name] is the contact's). */
    data class PhoneItem(val phone: PhoneNumberEntry, val source: Source, val name: String? = null) : TransferListItemData() {
        enum class Source { Clipboard, Contact, RecentContact }
    }

    /** Asks for the contacts permission. */
    object ContactsPermissionRequest : TransferListItemData()
}
