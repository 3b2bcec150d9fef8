/*
 * Groups the validator rule sets for the five requisite fields of a legal transfer, each with its
 * own input and unfocus rule lists.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
internal data class RequisitesLegalTransferFieldsEntity(
    val accountNumber: RequisiteFieldValidatorEntity,
    val bic: RequisiteFieldValidatorEntity,
    val inn: RequisiteFieldValidatorEntity,
    val beneficiaryName: RequisiteFieldValidatorEntity,
    val paymentPurpose: RequisiteFieldValidatorEntity
) : Parcelable
