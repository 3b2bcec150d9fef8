package com.yandex.bank.core.utils.dto

import results.BanksResult

/** A SUCCESS answer's data through [mapper]; a refusal is a [BanksResult.Failure] with the server's texts. */
fun <T, R> mapDataWithStatus(response: DataWithStatusResponse<T>, mapper: (T) -> R): Result<BanksResult<R>> {
    val data = response.successData
    return Result.success(
        if (response.status == DataWithStatusResponse.Status.SUCCESS && data != null) BanksResult.Success(mapper(data))
        else BanksResult.Failure(response.failData?.title ?: "Request failed: ${response.status}", response.failData?.description)
    )
}

/** This answer's data through [mapper], or the server's refusal. */
fun <T, R> DataWithStatusResponse<T>.mapToData(mapper: (T) -> R): BanksResult<R> = mapDataWithStatus(this, mapper).getOrThrow()
