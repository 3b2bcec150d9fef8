package network

import errors.ExceptionHandler
import retrofit2.Response
import ru.elranor.android.sdk.navigator.data.network.exception.mapResponse

/** The body of a successful answer; a failed one throws the handler's exception. */
fun <T> Response<T>.checkSuccess(handler: ExceptionHandler): T = mapResponse(handler)
