package com.yandex.bank.core.utils.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** An answer with its own status: the payload on success, the server's reason on failure. */
@JsonClass(generateAdapter = true)
data class DataWithStatusResponse<T>(
    @Json(name = "status") val status: Status,
    @Json(name = "data") val successData: T?,
    @Json(name = "fail_data") val failData: FailDataResponse?
) {
    enum class Status { SUCCESS, FAIL, UNKNOWN }
}

/** The payload mapped by [mapper]; any other answer fails with the server's reason. */
fun <T, R> DataWithStatusResponse<T>.toEntity(mapper: (T) -> R): Result<R> {
    val data = successData
    return if (status == DataWithStatusResponse.Status.SUCCESS && data != null) Result.success(mapper(data))
    else Result.failure(Exception(failData?.title ?: "Request failed: $status"))
}

/** [toEntity] under the name the repositories call it by; [mapper] may suspend. */
inline fun <T, R> DataWithStatusResponse<T>.mapWithStatus(mapper: (T) -> R): Result<R> {
    val data = successData
    return if (status == DataWithStatusResponse.Status.SUCCESS && data != null) Result.success(mapper(data))
    else Result.failure(Exception(failData?.title ?: "Request failed: $status"))
}
inline fun <T, R> DataWithStatusResponse<T>.toStatusEntity(mapper: T.() -> R): Result<R> = mapWithStatus { it.mapper() }
