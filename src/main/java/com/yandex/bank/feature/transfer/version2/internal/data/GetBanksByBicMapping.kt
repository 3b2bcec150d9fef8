/*
 * Turns a banks-by-BIC DTO into its entity, keeping the error hint and reducing each bank to a
 * title-and-image item.
 */
package com.yandex.bank.feature.transfer.version2.internal.data

import com.yandex.bank.core.common.data.network.dto.toThemedImageUrlEntity
import com.yandex.bank.feature.transfer.version2.internal.network.dto.GetBanksByBicDto
import bic.BankItem
import bic.BanksByBicEntity

internal fun GetBanksByBicDto.toBanksByBicEntity(): BanksByBicEntity {
    // A null banks list stays null in the entity instead of becoming an empty list.
    return BanksByBicEntity(
        errorHint = errorHint,
        banks = banks?.map {
            BankItem(
                title = it.title,
                imageUrls = it.themedImage.toThemedImageUrlEntity(null)
            )
        }
    )
}
