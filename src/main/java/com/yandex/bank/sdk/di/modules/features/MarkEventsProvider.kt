/*
 * Lets the savings feature mark events by forwarding the id and type to the notifications
 * repository and returning its Result.
 */
package com.yandex.bank.sdk.di.modules.features

import com.yandex.bank.feature.banners.api.interactors.MarkNotificationsRepository
import savings.SavingsMarkEventsProvider

class MarkEventsProvider(private val repository: MarkNotificationsRepository) : SavingsMarkEventsProvider {
    override suspend fun markEvents(id: String, type: String): Result<Unit> =
        repository.markNotifications(id, type)
}
