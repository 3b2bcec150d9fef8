package com.yandex.bank.core.utils.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** How the server took a request that may need a second factor. */
enum class RequestStatus {
    SUCCESS,
    FAIL,
    AUTHENTICATION_REQUIRED
}

/** The second-factor check the server asks for. */
@JsonClass(generateAdapter = true)
data class AuthenticationTrackInfo(@Json(name = "track_id") val trackId: String)

/** The server's reason for refusing a request, with the trace id of the call. */
@JsonClass(generateAdapter = true)
data class FailDataResponse(
    @Json(name = "title") val title: String?,
    @Json(name = "description") val description: String?,
    @Json(name = "trace_id") val traceId: String? = null,
    @Json(name = "support_url") val supportUrl: String? = null
)

/** The older form of a two-factor answer, whose payload sits in data. */
@JsonClass(generateAdapter = true)
data class OldTwoFactorAuthResponse<T>(
    @Json(name = "status") val status: RequestStatus,
    @Json(name = "authentication_data") val authenticationInfo: AuthenticationTrackInfo?,
    @Json(name = "fail_data") val failData: FailDataResponse?,
    @Json(name = "data") val data: T?
)

/** An answer with its own status: the payload on success, the reason on failure. */
@JsonClass(generateAdapter = true)
data class OldDataWithStatusResponse<T>(
    @Json(name = "status") val status: Status,
    @Json(name = "data") val data: T?,
    @Json(name = "fail_data") val failData: FailDataResponse?
) {
    enum class Status { SUCCESS, FAILED }
}

/** An answer to a request that the server lets through only after a second authorization. */
@JsonClass(generateAdapter = true)
data class SecondAuthorizationResponse(
    @Json(name = "status") val status: RequestStatus,
    @Json(name = "authorization_info") val authorizationInfo: AuthorizationInfo?,
    @Json(name = "fail_data") val failData: FailDataResponse?
) {
    @JsonClass(generateAdapter = true)
    data class AuthorizationInfo(@Json(name = "authorization_track_id") val trackId: String)
}

/** An answer whose payload sits in its data field. */
@JsonClass(generateAdapter = true)
data class DataResponse<T>(@Json(name = "data") val data: T)
