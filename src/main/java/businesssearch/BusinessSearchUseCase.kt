package businesssearch

import com.yandex.messaging.internal.entities.UserData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/** What the business units are searched for. */
class BusinessSearchParam(val query: String)

/** Searches the organization's business units; the messenger server here has no organizations, so it finds none. */
class BusinessSearchUseCase {
    fun search(param: BusinessSearchParam): Flow<List<UserData>> = emptyFlow()
}
