package com.yandex.bank.core.utils.dto

import com.yandex.bank.core.utils.outcome.Outcome

/** Success carries the mapped payload, a second factor its track, a refusal its fail data. */
fun <T, R> TwoFactorAuthResponse<T>.toTwoFactorOutcome(mapper: (T) -> R): Outcome<R> =
    toOutcome(status, authenticationInfo, failData) { mapper(checkNotNull(successData) { "No success data" }) }

fun <T, R> OldTwoFactorAuthResponse<T>.toOldTwoFactorOutcome(mapper: (T) -> R): Outcome<R> =
    toOutcome(status, authenticationInfo, failData) { mapper(checkNotNull(data) { "No data" }) }

fun TwoFactorAuthResponse<*>.toUnitOutcome(): Outcome<Unit> = toOutcome(status, authenticationInfo, failData) {}

fun SecondAuthorizationResponse.toAuthorizationOutcome(): Outcome<Unit> = when (status) {
    RequestStatus.SUCCESS -> Outcome.Success(Unit)
    RequestStatus.AUTHENTICATION_REQUIRED ->
        Outcome.TwoFactorRequired(checkNotNull(authorizationInfo) { "No authorization info" }.trackId)
    RequestStatus.FAIL -> Outcome.Failure(failData)
}

/** A failed status is the server's refusal; success maps the payload. */
fun <T, R> OldDataWithStatusResponse<T>.mapWithStatus(mapper: (T) -> R): Outcome<R> = when (status) {
    OldDataWithStatusResponse.Status.SUCCESS -> Outcome.Success(mapper(checkNotNull(data) { "No data" }))
    OldDataWithStatusResponse.Status.FAILED -> Outcome.Failure(failData)
}

fun <T, R> DataResponse<T>.mapData(mapper: (T) -> R): DataResponse<R> = DataResponse(mapper(data))

private inline fun <R> toOutcome(
    status: RequestStatus,
    authenticationInfo: AuthenticationTrackInfo?,
    failData: FailDataResponse?,
    success: () -> R
): Outcome<R> = when (status) {
    RequestStatus.SUCCESS -> Outcome.Success(success())
    RequestStatus.AUTHENTICATION_REQUIRED ->
        Outcome.TwoFactorRequired(checkNotNull(authenticationInfo) { "No authentication data" }.trackId)
    RequestStatus.FAIL -> Outcome.Failure(failData)
}

/** A failed status becomes a [com.yandex.bank.core.utils.dto.common.FailDataException] with the server's fail data. */
inline fun <T, R> OldDataWithStatusResponse<T>.toResult(mapper: (T) -> R): Result<R> = when (status) {
    OldDataWithStatusResponse.Status.SUCCESS -> runCatching { mapper(checkNotNull(data) { "No data" }) }
    OldDataWithStatusResponse.Status.FAILED -> Result.failure(
        com.yandex.bank.core.utils.dto.common.FailDataException(failData?.title, failData?.description, null, failData?.traceId)
    )
}

/** The payload mapped by [mapper]; the server's refusal as a failure outcome; a status the SDK does not know fails. */
inline fun <T, R> DataWithStatusResponse<T>.toOutcome(mapper: (T) -> R): Result<Outcome<R>> = mapToOutcome { Result.success(mapper(it)) }

/** [toOutcome] whose [mapper] may itself fail: its failure is the call's. */
inline fun <T, R> DataWithStatusResponse<T>.mapToOutcome(mapper: (T) -> Result<R>): Result<Outcome<R>> = when (status) {
    DataWithStatusResponse.Status.SUCCESS -> successData?.let { data -> mapper(data).map { Outcome.Success(it) } }
        ?: Result.failure(Exception("No success data"))
    DataWithStatusResponse.Status.FAIL -> Result.success(Outcome.Failure(failData))
    DataWithStatusResponse.Status.UNKNOWN -> Result.failure(Exception("Unknown status"))
}

/** A second factor the server asks for first is its track; success maps the payload, which may itself fail. */
inline fun <T, R> TwoFactorAuthResponse<T>.toTwoFactorAuthOutcome(mapper: (T) -> Result<R>): Result<Outcome<R>> = when (status) {
    RequestStatus.SUCCESS -> successData?.let { data -> mapper(data).map { Outcome.Success(it) } }
        ?: Result.failure(Exception("No success data"))
    RequestStatus.AUTHENTICATION_REQUIRED ->
        Result.success(Outcome.TwoFactorRequired(checkNotNull(authenticationInfo) { "No authentication data" }.trackId))
    RequestStatus.FAIL -> Result.success(Outcome.Failure(failData))
}
