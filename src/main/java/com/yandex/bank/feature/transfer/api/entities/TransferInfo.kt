/*
 * Parcelable transfer setup: its id, optional min and max limits, and whether SBP is enabled.
 */
package com.yandex.bank.feature.transfer.api.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class TransferInfo(
    val transferId: String,
    val minLimit: Limit?,
    val maxLimit: Limit?,
    val isSbpEnabled: Boolean,
) : Parcelable
