/*
 * Bridges a callback request to a coroutine. The request gets its common fields set, and the first
 * response resumes the suspended caller.
 */
package history

import com.yandex.messaging.internal.entities.transport.CommonRequestFields
import com.yandex.messaging.internal.entities.transport.HistoryRequest
import com.yandex.messaging.internal.entities.transport.ReducedHistoryResponse
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import requests.RequestCallback

/** Asks for the reduced history of a request and resumes the waiting coroutine with it. */
class ReducedHistoryCallback(
    private val request: HistoryRequest,
    private val continuation: CancellableContinuation<ReducedHistoryResponse>,
) : RequestCallback<HistoryRequest, ReducedHistoryResponse>(0) {

    override fun applyCommonFields(requiredFieldFlags: Int): HistoryRequest {
        // This mutates the shared request and returns the same instance. A flag value of 1 gives
        // true and 0 gives false.
        request.commonFields = CommonRequestFields(requiredFieldFlags > 0)
        return request
    }

    override fun onResponse(response: ReducedHistoryResponse) {
        // The check skips a coroutine that was cancelled or already resumed, because a second
        // resume would throw.
        if (continuation.isActive) continuation.resume(response)
    }
}
