/*
 * Maps the cards entry point's answer to its entity; no notification stays null.
 */
package mappers

import com.yandex.bank.feature.main.internal.data.network.dto.CardsEntryPointDto
import entity.CardsEntryPointEntity

internal fun CardsEntryPointDto.toEntity() =
    CardsEntryPointEntity(notification?.let { CardsEntryPointEntity.Notification(it.id, it.action) })
