/*
 * Maps a confirm response by handing it unchanged to the shared toConfirmEntity mapper.
 */
package com.yandex.bank.feature.transfer.version2.internal.data

import com.yandex.bank.feature.transfer.version2.internal.network.dto.TransferConfirmResponseDto

internal fun Transfer2Repository.toConfirmTransferEntity(dto: TransferConfirmResponseDto) =
    toConfirmEntity(dto)
