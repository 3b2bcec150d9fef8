/*
 * One validation rule: a regex paired with the hint text that goes with it.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
internal data class RequisiteFieldValidatorRegexEntity(
    val regex: Regex,
    val hint: String
) : Parcelable
