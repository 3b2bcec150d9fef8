package responses

import com.yandex.plus.pay.internal.network.MediaBillingResponse
import com.yandex.plus.pay.internal.network.parseNetworkResponse

/** A successful answer's [data]. */
internal class SuccessResponse<T>(val data: T)

/** The answer's DTO; a failed or unreadable answer goes to [onError] and is thrown. */
internal fun <T> requireSuccess(response: MediaBillingResponse<T>, onError: (String, Throwable) -> Unit): SuccessResponse<T> =
    SuccessResponse(response.parseNetworkResponse(onError).dto)
