/*
 * Turns a TransferResult from the server into the TransferStatusEntity the result screen shows: it
 * copies the message and description and leaves transferId unset.
 */
package com.yandex.bank.feature.transfer.internal.screens.result.domain

import com.yandex.bank.core.transfer.utils.domain.entities.TransferStatus
import com.yandex.bank.feature.autotopup.api.domain.AutoTopupWidgetMapper
import com.yandex.bank.feature.transfer.internal.network.dto.transfer.AutoTopupWidgetDto
import com.yandex.bank.feature.transfer.internal.network.dto.transfer.TransferResult

/** The server's transfer state as the result screen shows it; the auto top-up offer only while it is enabled. */
class TransferResultDataMapper(val config: Config) {

    /**
     * The status when has no else branch, so every TransferResult.Status needs one. The widget is
     * the first of widgets, and none comes when widgets is omitted or empty, or when auto top-up
     * is off.
     */
    fun toTransferStatusEntity(result: TransferResult, widgets: Widgets? = null) = TransferStatusEntity(
        status = when (result.status) {
            TransferResult.Status.SUCCESS -> TransferStatus.SUCCESS
            TransferResult.Status.PROCESSING -> TransferStatus.PROCESSING
            TransferResult.Status.FAILED -> TransferStatus.FAILED
        },
        message = result.message,
        description = result.description,
        autoTopupWidget = widgets?.widgets?.firstOrNull()?.takeIf { config.isAutoTopupEnabled }?.let(AutoTopupWidgetMapper::map),
    )

    class Widgets(val widgets: List<AutoTopupWidgetDto>)

    data class Config(val isAutoTopupEnabled: Boolean)
}
