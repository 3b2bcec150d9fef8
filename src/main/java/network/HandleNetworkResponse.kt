package network

import com.yandex.plus.pay.internal.network.MediaBillingResponse
import com.yandex.plus.pay.internal.network.parseNetworkResponse

/** The answer's DTO with the backend's id of the request; a failure goes to [onError] and is thrown. */
internal fun <T> MediaBillingResponse<T>.handleNetworkResponse(onError: (String, Throwable) -> Unit): Pair<T, String?> =
    parseNetworkResponse(onError).dto to requestId
