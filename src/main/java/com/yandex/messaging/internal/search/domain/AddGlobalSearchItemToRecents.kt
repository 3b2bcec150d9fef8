/*
 * Adds a chosen global search result to the recent-items storage, filed under the organization
 * that is current when the call runs. The work runs on the IO dispatcher passed to the
 * SuspendUseCase base.
 */
package com.yandex.messaging.internal.search.domain

import com.yandex.messaging.domain.SuspendUseCase
import com.yandex.messaging.internal.search.GlobalSearchItem
import com.yandex.messaging.internal.search.RecentsStorage
import coroutines.DispatcherProvider
import kotlinx.coroutines.flow.first
import organizations.GetCurrentOrganizationUseCase
import com.yandex.messaging.domain.personal.currentOrganizationFlow

internal class AddGlobalSearchItemToRecents(
    private val recentsStorage: RecentsStorage,
    private val getCurrentOrgUseCase: GetCurrentOrganizationUseCase,
    dispatchers: DispatcherProvider,
) : SuspendUseCase<GlobalSearchItem, Unit>(dispatchers.io) {

    override suspend fun run(item: GlobalSearchItem) {
        // Only the first value the current-organization flow emits is used. The organization is
        // read even for item kinds that are then dropped, and an empty flow makes first() throw
        // before anything is stored.
        val orgId = getCurrentOrgUseCase.currentOrganizationFlow().first()
        // Only users and chats are stored. All
        // other kinds are dropped.
        when (item) {
            is GlobalSearchItem.UserItem,
            is GlobalSearchItem.ChatItem ->
                recentsStorage.add(orgId, item)

            else -> {
                // ignore
            }
        }
    }
}
