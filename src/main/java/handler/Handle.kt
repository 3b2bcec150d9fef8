package handler

import com.yandex.plus.pay.internal.network.MediaBillingResponse
import com.yandex.plus.pay.internal.network.parseNetworkResponse

/** A parsed answer: its DTO and the backend's id of the request ([orderId]). */
internal class HandledResponse<T>(val dto: T, val orderId: String?)

/** The answer's DTO; a failure goes to [onError] with the request's id and is thrown. */
internal fun <T> MediaBillingResponse<T>.handle(onError: (String?, Throwable) -> Unit): HandledResponse<T> =
    HandledResponse(parseNetworkResponse { _, cause -> onError(requestId, cause) }.dto, requestId)
