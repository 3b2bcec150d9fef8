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
}
