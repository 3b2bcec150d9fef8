/*
 * Parcelable wrapper that holds the legal transfer field validation rules and nothing else.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
internal data class RequisitesLegalTransferPayloadEntity(
    val validation: RequisitesLegalTransferFieldsEntity
) : Parcelable
