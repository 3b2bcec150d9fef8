package com.yandex.bank.core.utils.dto

import com.yandex.bank.core.utils.dto.common.FailDataException
import results.BanksResult

/** A SUCCESS answer's data through [mapper]; a refusal is a [BanksResult.Failure] with the server's texts. */
fun <T, R> mapDataWithStatus(response: DataWithStatusResponse<T>, mapper: (T) -> R): Result<BanksResult<R>> {
    val data = response.successData
    return Result.success(
        if (response.status == DataWithStatusResponse.Status.SUCCESS && data != null) BanksResult.Success(mapper(data))
        else BanksResult.Failure(response.failData?.title ?: "Request failed: ${response.status}", response.failData?.description, response.failData?.supportUrl)
    )
}

/** This answer's data through [mapper], or the server's refusal. */
fun <T, R> DataWithStatusResponse<T>.mapToData(mapper: (T) -> R): BanksResult<R> = mapDataWithStatus(this, mapper).getOrThrow()

/** [mapDataWithStatus] with the data as [mapper]'s receiver. */
fun <T, R> DataWithStatusResponse<T>.toBanksResult(mapper: T.() -> R): Result<BanksResult<R>> = mapDataWithStatus(this) { it.mapper() }

/** The SUCCESS answer's data through [mapper]; a refusal fails with a [FailDataException] that carries the server's texts. */
fun <T, R> DataWithStatusResponse<T>.toEntityResult(mapper: T.() -> R): Result<R> {
    val data = successData
    return if (status == DataWithStatusResponse.Status.SUCCESS && data != null) Result.success(data.mapper())
    else Result.failure(FailDataException(failData?.title, failData?.description, failData?.supportUrl, failData?.traceId))
}

/** [mapDataWithStatus] with the answer as receiver. */
@JvmName("mapDataWithStatusOf")
fun <T, R> DataWithStatusResponse<T>.mapDataWithStatus(mapper: (T) -> R): Result<BanksResult<R>> = mapDataWithStatus(this, mapper)

/** [mapDataWithStatus] whose [mapper] may itself fail: its failure is the call's. */
inline fun <T, R> DataWithStatusResponse<T>.mapDataWithStatusResult(mapper: (T) -> Result<R>): Result<BanksResult<R>> {
    val data = successData
    return if (status == DataWithStatusResponse.Status.SUCCESS && data != null) mapper(data).map { BanksResult.Success(it) }
    else Result.success(BanksResult.Failure(failData?.title ?: "Request failed: $status", failData?.description, failData?.supportUrl))
}
