/*
 * Maps a V2 confirm response through the same toConfirmEntity call as the non-V2 mapping.
 */
package com.yandex.bank.feature.transfer.version2.internal.data

import com.yandex.bank.feature.transfer.version2.internal.network.dto.TransferConfirmResponseDto

internal fun Transfer2Repository.toConfirmTransferV2Entity(dto: TransferConfirmResponseDto) =
    toConfirmEntity(dto)
