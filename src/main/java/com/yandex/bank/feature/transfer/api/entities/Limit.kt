/*
 * A parcelable transfer limit: a BigDecimal amount with its description text.
 */
package com.yandex.bank.feature.transfer.api.entities

import android.os.Parcelable
import java.math.BigDecimal
import kotlinx.parcelize.Parcelize

@Parcelize
data class Limit(
    val amount: BigDecimal,
    val description: String
) : Parcelable
