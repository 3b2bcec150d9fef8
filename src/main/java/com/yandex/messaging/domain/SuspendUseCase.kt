package com.yandex.messaging.domain

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/** One step of the messenger's logic, run on its own dispatcher whoever calls it. */
abstract class SuspendUseCase<TParams, TResult>(private val dispatcher: CoroutineDispatcher) {

    protected abstract suspend fun run(params: TParams): TResult

    suspend fun execute(params: TParams): TResult = withContext(dispatcher) { run(params) }
}
