/*
 * Holds the receiver that the requisites screen returns, as a parcelable sealed type with two
 * variants, Legal and Person. The account, bank, purpose and description fields are declared on
 * the interface, so callers can read them without checking which variant they have.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.requisites.presentation

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The receiver the requisites screen hands back to the transfer form: an organisation or a person, with their bank. */
internal sealed interface TransferRequisiteResultEntity : Parcelable {
    val account: String
    val bank: Bank
    val purpose: String
    /**
     * The view model in this package builds both variants with description set to null.
     */
    val description: String?

    @Parcelize
    data class Bank(val id: String, val name: String) : Parcelable

    @Parcelize
    data class Legal(
        override val account: String,
        override val bank: Bank,
        val inn: String,
        val name: String,
        val withVat: Boolean,
        override val purpose: String,
        override val description: String?
    ) : TransferRequisiteResultEntity

    /**
     * The middle name is kept as a MiddleNameEntity, so a receiver with no middle name can be told
     * apart from one whose middle name is simply blank.
     */
    @Parcelize
    data class Person(
        override val account: String,
        override val bank: Bank,
        val firstName: String,
        val lastName: String,
        val middleName: MiddleNameEntity,
        override val purpose: String,
        override val description: String?
    ) : TransferRequisiteResultEntity
}
