/*
 * Carries what the result screen shows of a transfer; every field but status defaults to null.
 */
package com.yandex.bank.feature.transfer.internal.screens.result.domain

import com.yandex.bank.core.transfer.utils.domain.entities.TransferStatus
import com.yandex.bank.feature.autotopup.api.domain.AutoTopupWidgetEntity

data class TransferStatusEntity(
    val status: TransferStatus,
    val transferId: String? = null,
    val message: String? = null,
    val description: String? = null,
    val autoTopupWidget: AutoTopupWidgetEntity? = null,
)
