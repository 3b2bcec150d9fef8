/*
 * Fetches user suggestions for a query on the IO dispatcher, stores every returned user in the
 * cache in one committed transaction, and returns only their user ids in server order. Null comes
 * back when the call yields no value or the data has no users list.
 */
package com.yandex.messaging.internal.authorized

import com.yandex.messaging.internal.entities.GetSuggestData
import com.yandex.messaging.internal.entities.GetSuggestParam
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.internal.net.getSuggest
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import kotlinx.coroutines.withContext
import coroutines.DispatcherProvider

class SuggestController(
    private val apiCalls: AuthorizedApiCalls,
    private val cacheStorage: MessengerCacheStorage,
    private val dispatchers: DispatcherProvider
) {
    suspend fun getSuggest(suggestQuery: GetSuggestParam): List<String>? {
        return withContext(dispatchers.io) {
            apiCalls.getSuggest(suggestQuery).value()?.let { data: GetSuggestData ->
                cacheStorage.beginTransaction().use { t ->
                    data.users?.forEach(t::putUser)
                    t.commit()
                }
                data.users?.mapTo(ArrayList(data.users.size)) { user -> user.userId }
            }
        }
    }
}
