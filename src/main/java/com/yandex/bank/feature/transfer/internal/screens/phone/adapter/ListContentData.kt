/*
 * Lists the kinds of entries the phone screen's adapter can show: a title, phone numbers of a
 * given kind, a separator, contact phones, a contacts permission request, an entry to other banks,
 * and banks with a status.
 */
package com.yandex.bank.feature.transfer.internal.screens.phone.adapter

import com.yandex.bank.core.transfer.utils.domain.entities.BankEntity
import com.yandex.bank.core.transfer.utils.domain.entities.PhoneNumberEntry

internal sealed class ListContentData {

    object Title : ListContentData()

    data class Phone(
        val phone: PhoneNumberEntry,
        val kind: PhoneKind
    ) : ListContentData() {

        sealed interface PhoneKind {
            object PrimaryKind : PhoneKind
            object SecondaryKind : PhoneKind
            object ForeignKind : PhoneKind
        }
    }

    object Separator : ListContentData()

    /** A phone of the user's contacts, under the contact's name. */
    data class Contact(val phone: PhoneNumberEntry, val contact: String?) : ListContentData()

    /** Asks for the contacts permission. */
    object RequestContacts : ListContentData()

    /** Opens the list of all banks. */
    object OtherBanks : ListContentData()

    data class Bank(
        val bank: BankEntity,
        val status: Status = Status.DEFAULT
    ) : ListContentData() {

        /**
         * DEFAULT is the constructor default; toListItem turns NOT_FOUND into a disabled row and
         * CHECKING into a shimmering one.
         */
        enum class Status {
            DEFAULT, CHECKING, NOT_FOUND, FOUND
        }
    }
}
