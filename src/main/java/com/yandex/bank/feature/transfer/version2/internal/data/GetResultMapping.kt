/*
 * Converts a transfer result DTO into a Kotlin Result. Known statuses map onto ResultStatus and
 * produce a success with the result page and an auto-topup widget built only from the first
 * widget, if any.
 */
package com.yandex.bank.feature.transfer.version2.internal.data

import com.yandex.bank.feature.autotopup.api.domain.AutoTopupWidgetMapper
import com.yandex.bank.feature.transfer.version2.internal.entities.ResultStatus
import result.ResultEntity
import com.yandex.bank.feature.transfer.version2.internal.network.dto.TransferGetResultDto
import com.yandex.bank.feature.transfer.version2.internal.network.dto.TransferStatusDto
import kotlin.Result

internal fun Transfer2Repository.toResultEntity(dto: TransferGetResultDto): Result<ResultEntity> {
    val status = when (dto.status) {
        TransferStatusDto.FAILED -> ResultStatus.FAILED
        TransferStatusDto.PROCESSING -> ResultStatus.PROCESSING
        TransferStatusDto.SUCCESS -> ResultStatus.SUCCESS
        // Returning here leaves the whole function, so no entity is built; the exception message
        // embeds the DTO's string form.
        TransferStatusDto.UNKNOWN -> return Result.failure(Exception("Unknown status^ $dto"))
    }

    return Result.success(
        ResultEntity(
            status = status,
            resultPageData = dto.resultPage.toResultPageEntity(),
            autotopupWidget = dto.widgets?.firstOrNull()?.let { AutoTopupWidgetMapper.map(it) }
        )
    )
}
