package com.yandex.messaging.internal.search.domain

import com.yandex.messaging.domain.CoroutineUseCase
import com.yandex.messaging.internal.search.RecentGlobalSearchStorage
import coroutines.CoroutineDispatchers
import currentorg.currentOrgIdFlow
import kotlinx.coroutines.flow.first
import orgs.GetCurrentOrgUseCase

class ClearRecentGlobalSearchItems(
    private val storage: RecentGlobalSearchStorage,
    dispatchers: CoroutineDispatchers,
    private val getCurrentOrgUseCase: GetCurrentOrgUseCase,
) : CoroutineUseCase<Unit, Unit>(dispatchers.io) {
    override suspend fun run(params: Unit) {
        // Only the first emitted org id is used, so items are cleared for the org that is current
        // when the use case runs.
        storage.clearRecentItems(currentOrgIdFlow(getCurrentOrgUseCase).first())
    }
}
