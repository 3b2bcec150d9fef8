/*
 * Makes one restoreOrders request each time it is collected and emits the response only when it is
 * successful. For an unsuccessful response, the manager's errorMapper builds an exception, which
 * is thrown to the collector.
 */
package ru.elranor.android.sdk.navigator.services.session

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import retrofit2.Response

import ru.elranor.android.sdk.navigator.models.response.ActiveOrder

internal class SessionManagerActiveOrdersPoller(
    private val manager: SessionManager,
) : Flow<Response<List<ActiveOrder>>> {

    override suspend fun collect(collector: FlowCollector<Response<List<ActiveOrder>>>) {

        val response = manager.clientApi.restoreOrders()
        if (response.isSuccessful) {
            collector.emit(response)
        } else {
            throw manager.errorMapper.handle(response)
        }

    }

}
