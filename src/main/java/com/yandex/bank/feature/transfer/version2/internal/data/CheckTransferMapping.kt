/*
 * Builds a CheckEntity from a transfer-check DTO as an extension on Transfer2Repository. The limit
 * widget and result page are mapped only when present and otherwise stay null. The three tooltip
 * action fields move onto background-color, button-text-color and button-image slots, while fee,
 * the allowed flag and both ids copy straight across.
 */
package com.yandex.bank.feature.transfer.version2.internal.data

import com.yandex.bank.core.common.data.network.dto.toThemedImageUrlEntity
import com.yandex.bank.core.transfer.utils.domain.entities.toEntity
import com.yandex.bank.feature.transfer.version2.internal.network.dto.CheckTransferDto
import check.CheckEntity

internal fun Transfer2Repository.toCheckStatus(
    dto: CheckTransferDto,
) = CheckEntity(
    fee = dto.fee,
    limitWidget = dto.limitWidget?.toEntity(),
    resultPageData = dto.resultPage?.toResultPageEntity(),
    tooltipText = dto.tooltip,
    tooltipBackgroundColor = dto.tooltipAction,
    tooltipButtonTextColor = dto.tooltipActionText,
    tooltipButtonImage = dto.tooltipActionImage.toThemedImageUrlEntity(null),
    transferAllowed = dto.transferAllowed,
    checkId = dto.checkId,
    transferId = dto.transferId
)
