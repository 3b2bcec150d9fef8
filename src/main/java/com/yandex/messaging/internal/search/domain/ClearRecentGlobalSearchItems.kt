/*
 * Clears the stored recent global search items for whichever organization is current when the use
 * case runs, and does the work on the IO dispatcher passed to SuspendUseCase.
 */
package com.yandex.messaging.internal.search.domain

import com.yandex.messaging.domain.SuspendUseCase
import com.yandex.messaging.internal.search.RecentsStorage
import coroutines.DispatcherProvider
import com.yandex.messaging.domain.personal.currentOrganizationFlow
import kotlinx.coroutines.flow.first
import organizations.GetCurrentOrganizationUseCase

class ClearRecentGlobalSearchItems(
    private val storage: RecentsStorage,
    dispatchers: DispatcherProvider,
    private val getCurrentOrgUseCase: GetCurrentOrganizationUseCase,
) : SuspendUseCase<Unit, Unit>(dispatchers.io) {
    override suspend fun run(params: Unit) {
        // first() suspends until the organization flow emits once and uses only that value, so
        // later organization switches do not affect this call.
        storage.clearRecentItems(getCurrentOrgUseCase.currentOrganizationFlow().first())
    }
}
