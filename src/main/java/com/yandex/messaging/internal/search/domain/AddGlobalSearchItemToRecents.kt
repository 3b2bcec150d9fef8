package com.yandex.messaging.internal.search.domain

import com.yandex.messaging.domain.SuspendUseCase
import com.yandex.messaging.internal.search.GlobalSearchItem
import com.yandex.messaging.internal.search.RecentsStorage
import coroutines.DispatcherProvider
import kotlinx.coroutines.flow.first
import organization.GetCurrentOrganizationUseCase
import orgutils.organizationFlow

internal class AddGlobalSearchItemToRecents(
    private val recentsStorage: RecentsStorage,
    private val getCurrentOrgUseCase: GetCurrentOrganizationUseCase,
    dispatchers: DispatcherProvider,
) : SuspendUseCase<GlobalSearchItem, Unit>(dispatchers.io) {

    override suspend fun run(item: GlobalSearchItem) {
        // Recents are kept per organization, so the current one is read once before saving.
        val orgId = getCurrentOrgUseCase.organizationFlow().first()
        // Only users and chats are stored, and a chat preview is saved as a plain chat item. All
        // other kinds are dropped.
        when (item) {
            is GlobalSearchItem.UserItem,
            is GlobalSearchItem.ChatItem ->
                recentsStorage.add(orgId, item)

            is GlobalSearchItem.ChatPreviewItem ->
                recentsStorage.add(orgId, GlobalSearchItem.ChatItem(item.chat))

            is GlobalSearchItem.ExtraItem,
            is GlobalSearchItem.BotItem,
            is GlobalSearchItem.ContactItem,
            is GlobalSearchItem.ServiceItem -> {
                // ignore
            }
        }
    }
}
