/*
 * Makes one restoreOrder request per collection and emits the response when it is successful or
 * has code 409, so the conflict reaches the collector instead of failing. Any other status is
 * mapped by errorMapper and thrown.
 */
package ru.elranor.android.sdk.navigator.services.session

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import retrofit2.Response

import ru.elranor.android.sdk.navigator.models.response.OrderRestoreResponse

internal class SessionManagerRequestPoller(
    private val manager: SessionManager,
) : Flow<Response<OrderRestoreResponse>> {

    override suspend fun collect(collector: FlowCollector<Response<OrderRestoreResponse>>) {

        val response = manager.clientApi.restoreOrder()
        if (response.isSuccessful || response.code() == 409) {
            collector.emit(response)
        } else {
            throw manager.errorMapper.handle(response)
        }

    }

}
