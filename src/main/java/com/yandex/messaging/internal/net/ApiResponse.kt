package com.yandex.messaging.internal.net

/**
 * The outcome of one call of the messenger's API; a plain instance has neither data nor error.
 */
open class ApiResponse<T>(open val error: ApiError? = null) {
    /** The call's data, or null when it failed. */
    fun value(): T? = (this as? SuccessResponse<T>)?.response

    val data: T? get() = value()

    companion object {
        @JvmStatic
        fun <T> failure(code: Int, message: String?): ApiResponse<T> = FailureResponse(ApiError(code, message))
    }
}

/** A call that failed with this error. */
class FailureResponse<T>(override val error: ApiError?) : ApiResponse<T>(error)

/** The HTTP code and message of a failed call. */
class ApiError(val code: Int, val message: String?)
