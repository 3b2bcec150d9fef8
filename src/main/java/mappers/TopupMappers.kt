/*
 * Turns a top-up value into its request DTO, sending the deposit type by enum name.
 */
package mappers

import com.yandex.bank.sdk.network.dto.topup.TopupValueDto
import com.yandex.bank.sdk.screens.replenish.domain.entities.TopupValueEntity

fun TopupValueEntity.toDto() = TopupValueDto(currency, amount, depositType.name)
