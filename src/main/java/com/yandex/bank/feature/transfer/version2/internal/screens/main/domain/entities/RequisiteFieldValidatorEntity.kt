/*
 * Pairs two lists of regex rules for one requisite field, kept apart as input rules and unfocus
 * rules.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
internal data class RequisiteFieldValidatorEntity(
    val input: List<RequisiteFieldValidatorRegexEntity>,
    val unfocus: List<RequisiteFieldValidatorRegexEntity>
) : Parcelable
