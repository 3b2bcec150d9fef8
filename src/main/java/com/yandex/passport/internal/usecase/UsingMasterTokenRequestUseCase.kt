package com.yandex.passport.internal.usecase

import com.yandex.passport.api.exception.PassportAccountNotAuthorizedException
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.network.backend.BackendParams
import kotlinx.coroutines.withContext

/**
 * Runs a backend request that carries an account's master token; an account whose master token
 * was dropped is not signed in, so nothing is sent for it.
 */
class UsingMasterTokenRequestUseCase<P : BackendParams, R>(private val coroutineDispatchers: CoroutineDispatchers) {

    /** The request's [params] and the [request] that sends them. */
    class Params<P : BackendParams, R>(val params: P, val request: () -> Result<R>)

    suspend fun execute(params: Params<P, R>): Result<R> {
        if (params.params.masterToken.value == null) return Result.failure(PassportAccountNotAuthorizedException())
        return withContext(coroutineDispatchers.io) { params.request() }
    }

    suspend operator fun invoke(params: Params<P, R>): Result<R> = execute(params)
}
