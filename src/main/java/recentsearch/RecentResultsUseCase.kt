/*
 * Follows the current organization and emits the recent search items the storage holds for it.
 */
package recentsearch

import com.yandex.messaging.internal.search.GlobalSearchItem
import com.yandex.messaging.internal.search.RecentsStorage
import com.yandex.messaging.domain.personal.currentOrganizationFlow
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import organizations.GetCurrentOrganizationUseCase

/** The global search's recent users and chats of the current organization. */
class RecentResultsUseCase(
    private val storage: RecentsStorage,
    private val getCurrentOrganizationUseCase: GetCurrentOrganizationUseCase,
) {
    /**
     * flatMapLatest drops the previous organization's recents flow when the organization changes,
     * so items of an earlier organization stop arriving.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun flow(): Flow<List<GlobalSearchItem>> =
        getCurrentOrganizationUseCase.currentOrganizationFlow().flatMapLatest { storage.recentItems(it) }
}
